package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.VariantColors

/**
 * Confirm-button label, drawn in the accent color.
 */
private class PickThisLabel(private val strings: Strings) : @Composable RowScope.() -> Unit {
    @Composable
    override fun RowScope.invoke() {
        Text(strings.pickThis, color = VariantColors.accent)
    }
}
