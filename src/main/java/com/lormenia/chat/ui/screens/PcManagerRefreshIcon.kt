/*
 * Composable lambda that draws the Material Refresh icon in the theme's secondary text colour,
 * with a content description that tells accessibility services the action tests every address.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.theme.VariantColors

internal val PcManagerRefreshIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.Refresh,
        contentDescription = "Test alle adresser",
        tint = VariantColors.textSecondary,
    )
}
