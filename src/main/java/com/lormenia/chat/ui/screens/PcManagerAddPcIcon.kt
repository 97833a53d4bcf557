/*
 * Composable lambda that draws the Material Add icon in the theme accent colour, with a content
 * description that accessibility services read out for the add-PC action.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.theme.VariantColors

internal val PcManagerAddPcIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Add, contentDescription = "Legg til PC", tint = VariantColors.accent)
}
