/*
 * Holds a button-content lambda that renders a text label in the theme's secondary text color,
 * with other styling inherited.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.theme.VariantColors

internal object ComposableSingletonsPcManagerScreenKt9 {
    internal val cancelButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Avbryt", color = VariantColors.textSecondary)
    }
}
