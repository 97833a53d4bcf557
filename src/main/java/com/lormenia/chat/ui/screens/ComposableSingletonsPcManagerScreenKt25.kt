/*
 * Provides a composable that draws the delete icon in the theme's error color.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.theme.VariantColors

internal object ComposableSingletonsPcManagerScreenKt25 {
    /**
     * The contentDescription gives screen readers a label for this icon, which has no text.
     */
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            contentDescription = "Slett",
            tint = VariantColors.error
        )
    }
}
