/*
 * Draws the auto-mirrored back arrow, which flips in right-to-left layouts, in the primary text
 * color and with "Tilbake" as its spoken description.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.theme.VariantColors

@Composable
internal fun CleanupBackIcon() {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Tilbake", tint = VariantColors.textPrimary)
}
