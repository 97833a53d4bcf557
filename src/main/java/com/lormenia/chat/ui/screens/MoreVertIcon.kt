/*
 * Draws the vertical overflow icon at 20 dp in the secondary text color, using the chat menu
 * string as its content description for accessibility services.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.components.OmpIcons
import com.lormenia.chat.ui.theme.VariantColors

/**
 * MoreVertIcon — overflow icon with the "chat menu" content description.
 */
class MoreVertIcon(private val strings: Strings) {
    @Composable
    operator fun invoke() {
        val c = VariantColors
        // The secondary tint keeps it dimmer than the primary-tinted menu and new-chat icons.
        Icon(OmpIcons.moreVert, strings.chatMenu, Modifier.size(20.dp), tint = c.textSecondary)
    }
}
