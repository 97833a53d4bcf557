/*
 * Shows the localized close string as a single Text in the secondary text color, callable only
 * from a RowScope.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.VariantColors

private class ConnectionCloseLabel(private val strings: Strings) {
    @Composable
    fun RowScope.Content() {
        Text(strings.close, color = VariantColors.textSecondary)
    }
}
