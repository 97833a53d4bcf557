/*
 * Draws the 18dp three-dot overflow icon for a session row, tinted with onSurfaceVariant so it
 * reads as secondary.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lormenia.chat.ui.Strings

@Composable
internal fun SessionRowMenuIcon(
    strings: Strings,
    scheme: ColorScheme,
) {
    // Unlike the delete icon, this one sets strings.chatMenu as its content description, so screen
    // readers announce the menu button even though it shows no text.
    Icon(
                                            Icons.Default.MoreVert, contentDescription = strings.chatMenu,
                                            modifier = Modifier.size(18.dp),
                                            tint = scheme.onSurfaceVariant,
                                        )
}
