/*
 * Draws the Material filled Delete icon at 18 dp, tinted with the theme's error color to mark a
 * destructive action.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lormenia.chat.ui.theme.VariantColors

@Composable
private fun ChatScreenDeleteIcon() {
    // A null content description makes accessibility services treat the icon as decorative, so any
    // spoken label must come from the enclosing control.
    Icon(
        Icons.Default.Delete, contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = VariantColors.error,
    )
}
