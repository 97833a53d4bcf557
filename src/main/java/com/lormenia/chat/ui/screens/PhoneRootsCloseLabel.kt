/*
 * Shows the close text in the secondary colour; as a RowScope extension it can only be called
 * inside a row.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.VariantColors

private class PhoneRootsCloseLabel(private val strings: Strings) {
    @Composable
    operator fun RowScope.invoke() {
        Text(strings.close, color = VariantColors.textSecondary)
    }
}
