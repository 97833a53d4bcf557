/*
 * Composable lambda that draws the Material back-arrow icon in the theme's primary text colour,
 * with a content description that accessibility services read instead of the bare glyph.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.theme.VariantColors

internal val PcManagerBackIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.ArrowBack,
        contentDescription = "Tilbake",
        tint = VariantColors.textPrimary,
    )
}
