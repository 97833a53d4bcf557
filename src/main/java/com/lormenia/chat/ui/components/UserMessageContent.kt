/*
 * Shows a user's chat message as one Text whose content MarkdownParser.inline builds from the raw
 * text, using the user bubble and accent colors, styled bodyLarge in the primary text color.
 */
package com.lormenia.chat.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.data.ChatMessage
import com.lormenia.chat.ui.theme.nimayAccent
import com.lormenia.chat.ui.theme.nimayTextPrimary
import com.lormenia.chat.ui.theme.nimayUserBubble

// Renders the user's message text with inline markdown.
@Composable
internal fun UserMessageContent(message: ChatMessage) {
    Text(
        MarkdownParser.inline(message.text, nimayUserBubble, nimayAccent),
        style = MaterialTheme.typography.bodyLarge,
        color = nimayTextPrimary
    )
}
