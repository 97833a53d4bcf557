/*
 * Holds a fixed bold "A-" label for a row-scoped button slot.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.lormenia.chat.ui.theme.VariantColors

/**
 * The explicit fontWeight overrides the weight in labelSmall, because Text parameters take
 * precedence over style.
 */
internal val terminalLambda7: @Composable RowScope.() -> Unit = {
    Text(
        text = "A-",
        color = VariantColors.textSecondary,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelSmall
    )
}
