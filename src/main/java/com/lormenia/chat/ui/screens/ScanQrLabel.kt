/*
 * Renders the scan-QR label for a row slot, with wording taken from the injected Strings.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.Strings

private class ScanQrLabel(
    private val strings: Strings,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Its style comes from the current MaterialTheme, so it follows theme typography changes.
        Text(strings.scanQr, style = MaterialTheme.typography.labelMedium)
    }
}
