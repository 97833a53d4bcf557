/*
 * Draws a back-arrow icon tinted with the theme's primary text color; the fixed contentDescription
 * string is what accessibility services announce for it.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.theme.VariantColors

@Composable
private fun BackIcon() {
    Icon(
        Icons.Default.ArrowBack,
        contentDescription = "Tilbake",
        tint = VariantColors.textPrimary
    )
}
