/*
 * Draws the Material filled Settings icon at 18 dp with no content description.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun ChatScreenSettingsIcon() {
    // No tint is passed, so the icon follows the enclosing content color, for example inside a
    // menu item.
    Icon(
        Icons.Default.Settings, contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
}
