/*
 * Provides a composable that draws the power icon, tinted with the theme's error color.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.theme.VariantColors

internal object ComposableSingletonsPcManagerScreenKt23 {
    /**
     * Screen readers announce the contentDescription, and the escape in it yields the letter å.
     */
    internal val shutdownIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.PowerSettingsNew,
            contentDescription = "Sl\u00e5 av",
            tint = VariantColors.error
        )
    }
}
