/*
 * Draws an 18dp delete icon tinted with the scheme's error color, for a session row's delete
 * action.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun SessionRowDeleteIcon(
    scheme: ColorScheme,
) {
    // The content description is null, so screen readers skip this icon, and any spoken meaning
    // must come from the surrounding content, such as a delete label.
    Icon(
                                            Icons.Default.Delete,
                                            contentDescription = null,
                                            modifier = Modifier.size(18.dp),
                                            tint = scheme.error,
                                        )
}
