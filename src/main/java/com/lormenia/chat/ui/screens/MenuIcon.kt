/*
 * Draws the menu icon at 22 dp, tinted with the primary text color. The chats string serves as its
 * content description for accessibility services.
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
 * MenuIcon — menu icon with the "chats" content description.
 */
class MenuIcon(private val strings: Strings) {
    @Composable
    operator fun invoke() {
        val c = VariantColors
        // At 22 dp this icon is larger than the 20 dp new-chat and overflow icons.
        Icon(OmpIcons.menu, strings.chats, Modifier.size(22.dp), tint = c.textPrimary)
    }
}
