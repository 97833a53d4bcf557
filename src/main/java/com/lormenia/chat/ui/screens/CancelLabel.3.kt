package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.VariantColors

/**
 * Cancel-button label in the secondary text color, so it stands back from the accent actions.
 */
private class CancelLabel(private val strings: Strings) : @Composable RowScope.() -> Unit {
    @Composable
    override fun RowScope.invoke() {
        Text(strings.cancel, color = VariantColors.textSecondary)
    }
}
