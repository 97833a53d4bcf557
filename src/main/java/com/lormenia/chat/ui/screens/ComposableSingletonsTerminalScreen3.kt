/*
 * Holds a fixed retry label for a row-scoped button slot.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.theme.VariantColors

internal val terminalLambda3: @Composable RowScope.() -> Unit = {
    Text(
        text = "Pr\u00f8v igjen",
        color = VariantColors.accent,
        style = MaterialTheme.typography.labelSmall
    )
}
