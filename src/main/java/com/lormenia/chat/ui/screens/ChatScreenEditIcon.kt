/*
 * Draws the Material filled Edit icon at 18 dp with no content description.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun ChatScreenEditIcon() {
    // No tint is passed, so the icon takes the current content color of whatever contains it.
    Icon(
        Icons.Default.Edit, contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
}
