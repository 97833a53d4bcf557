/*
 * Renders the disconnect label for a row slot, with wording from Strings and colour from
 * VariantColors.error.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.VariantColors

private class DisconnectLabel(
    private val strings: Strings,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // An explicit color overrides the content colour that the enclosing row would otherwise
        // supply.
        Text(
            strings.disconnect,
            color = VariantColors.error,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
