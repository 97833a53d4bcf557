/*
 * Renders the localized new-chat caption in the theme's labelSmall style, the same style the menu
 * entries and the reconnect bar use.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.Strings

@Composable
internal inline fun ChatScreenNewChatLabel(strings: Strings) {
    Text(
        strings.newChat,
        style = MaterialTheme.typography.labelSmall,
    )
}
