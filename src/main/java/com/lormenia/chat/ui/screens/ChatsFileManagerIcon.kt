/*
 * Draws the OmpIcons folder glyph at 20 dp in the secondary text color.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.components.OmpIcons
import com.lormenia.chat.ui.theme.VariantColors

@Composable
private fun ChatsFileManagerIcon() {
    // Unlike the 18 dp icons, this icon has a content description, so accessibility services read
    // out the file manager title from LocalStrings.current.
    Icon(
        OmpIcons.folder, contentDescription = LocalStrings.current.fileManagerTitle,
        modifier = Modifier.size(20.dp),
        tint = VariantColors.textSecondary,
    )
}
