/*
 * Holds a fixed short diagnostics label for a row-scoped button slot.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.theme.VariantColors

/**
 * Uses the same accent color and small style as the retry label.
 */
internal val terminalLambda4: @Composable RowScope.() -> Unit = {
    Text(
        text = "Diag",
        color = VariantColors.accent,
        style = MaterialTheme.typography.labelSmall
    )
}
