/*
 * Holds a fixed bold "A+" label for a row-scoped button slot, the counterpart of "A-".
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.lormenia.chat.ui.theme.VariantColors

/**
 * Uses the same muted color and bold weight as the "A-" label, so the pair looks alike.
 */
internal val terminalLambda8: @Composable RowScope.() -> Unit = {
    Text(
        text = "A+",
        color = VariantColors.textSecondary,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelSmall
    )
}
