/*
 * Draws a small fixed label inside a row, in the secondary text color, with labelSmall taken from
 * the current MaterialTheme so it follows the theme's typography.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.theme.VariantColors

@Composable
private fun RowScope.RedigerLabel() {
    Text(
        "Rediger",
        color = VariantColors.textSecondary,
        style = MaterialTheme.typography.labelSmall,
    )
}
