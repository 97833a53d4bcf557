/*
 * Draws the outlined delete icon at 17 dp in colors.error, matching the folder-delete entry's
 * icon. A null contentDescription marks it as decorative for accessibility services.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun SessionDeleteIcon(
    colors: ChatGptColors,
) {
    Icon(
        imageVector = Icons.Outlined.Delete,
        contentDescription = null,
        modifier = Modifier.size(17.dp),
        tint = colors.error,
    )
}
