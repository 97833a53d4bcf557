/*
 * Holds a button-content lambda that renders a text label in the theme's error color, with all
 * other styling inherited.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.theme.VariantColors

internal object ComposableSingletonsPcManagerScreenKt5 {
    internal val deleteButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Slett", color = VariantColors.error)
    }
}
