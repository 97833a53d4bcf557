/*
 * Draws the OmpIcons terminal glyph as an 18 dp icon with no content description, so its tint
 * comes from the surrounding content color.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lormenia.chat.ui.components.OmpIcons

@Composable
private fun ChatScreenTerminalIcon() {
    Icon(
        OmpIcons.terminal, contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
}
