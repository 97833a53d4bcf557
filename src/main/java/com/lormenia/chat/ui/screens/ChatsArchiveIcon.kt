/*
 * Draws the OmpIcons archive glyph at 18 dp with no content description, in the same form as the
 * chat screen's archive icon.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lormenia.chat.ui.components.OmpIcons

@Composable
private fun ChatsArchiveIcon() {
    Icon(
        OmpIcons.archive, contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
}
