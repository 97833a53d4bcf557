/*
 * Draws a small fixed "Stage" label inside a row with labelSmall typography, in the accent color,
 * unlike the secondary color of its Unstage counterpart.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.theme.VariantColors

@Composable
private fun RowScope.StageLabel() {
    Text(
        "Stage",
        color = VariantColors.accent,
        style = MaterialTheme.typography.labelSmall,
    )
}
