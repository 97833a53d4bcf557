/*
 * Draws the outlined edit icon at 17 dp in colors.textSecondary. A null contentDescription leaves
 * it decorative for accessibility services.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun SessionRenameIcon(
    colors: ChatGptColors,
) {
    Icon(
        imageVector = Icons.Outlined.Edit,
        contentDescription = null,
        modifier = Modifier.size(17.dp),
        tint = colors.textSecondary,
    )
}
