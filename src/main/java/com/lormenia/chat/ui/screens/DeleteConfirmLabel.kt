/*
 * Shows the localized delete string as one Text tinted with the error color, callable only from a
 * RowScope.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.VariantColors

private class DeleteConfirmLabel(private val strings: Strings) {
    @Composable
    fun RowScope.Content() {
        Text(strings.delete, color = VariantColors.error)
    }
}
