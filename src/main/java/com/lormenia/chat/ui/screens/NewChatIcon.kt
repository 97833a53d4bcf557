/*
 * Draws the new-chat icon at 20 dp, tinted with the primary text color. The new chat string
 * doubles as its accessibility content description.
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
 * NewChatIcon — new-chat icon with the "new chat" content description.
 */
class NewChatIcon(private val strings: Strings) {
    @Composable
    operator fun invoke() {
        val c = VariantColors
        // It has the same 20 dp size as the overflow icon but uses the primary rather than the
        // secondary tint.
        Icon(OmpIcons.newChat, strings.newChat, Modifier.size(20.dp), tint = c.textPrimary)
    }
}
