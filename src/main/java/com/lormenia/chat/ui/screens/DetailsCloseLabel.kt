/*
 * Shows the localized close string as one Text in the accent color, callable only from a RowScope.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.VariantColors

private class DetailsCloseLabel(private val strings: Strings) {
    @Composable
    fun RowScope.Content() {
        Text(strings.close, color = VariantColors.accent)
    }
}
