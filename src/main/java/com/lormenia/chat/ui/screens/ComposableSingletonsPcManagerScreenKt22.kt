/*
 * Supplies a button-content lambda that draws a short label in the accent color with small label
 * typography.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.theme.VariantColors

internal object ComposableSingletonsPcManagerScreenKt22 {
    /**
     * The RowScope receiver matches the content slot of a Material3 button.
     */
    internal val wakeButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            "Vekk",
            color = VariantColors.accent,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
