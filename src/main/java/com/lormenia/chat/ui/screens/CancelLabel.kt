/*
 * Provides a cancel label for a row in two forms, both in the secondary text color: a composable
 * with fixed text and a factory that takes Strings.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.VariantColors

@Composable
private fun RowScope.CancelLabel() {
    Text(
        "Avbryt",
        color = VariantColors.textSecondary,
    )
}

/**
 * Returns a RowScope lambda instead of drawing, so a caller can pass it as a slot; strings.cancel
 * is read each time the lambda runs.
 */
private fun cancelLabel(strings: Strings): @Composable RowScope.() -> Unit = {
    Text(strings.cancel, color = VariantColors.textSecondary)
}
