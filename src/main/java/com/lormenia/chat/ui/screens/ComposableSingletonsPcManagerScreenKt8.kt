/*
 * Holds a button-content lambda that renders a text label in the theme's accent color, with size
 * and weight inherited.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.theme.VariantColors

internal object ComposableSingletonsPcManagerScreenKt8 {
    internal val saveButtonLabel: @Composable RowScope.() -> Unit = {
        Text("Lagre", color = VariantColors.accent)
    }
}
