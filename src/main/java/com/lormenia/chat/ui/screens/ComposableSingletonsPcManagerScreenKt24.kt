/*
 * Provides a composable that draws the edit icon, tinted with the theme's secondary text color.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.theme.VariantColors

internal object ComposableSingletonsPcManagerScreenKt24 {
    /**
     * It takes no RowScope receiver, so it fits any plain composable slot.
     */
    internal val editIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Edit,
            contentDescription = "Rediger",
            tint = VariantColors.textSecondary
        )
    }
}
