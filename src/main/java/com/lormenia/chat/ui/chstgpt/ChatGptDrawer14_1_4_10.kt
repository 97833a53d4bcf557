/*
 * Draws the caption of the chat list in the drawer's lazy list. The caption text switches on
 * whether the shared search query holds anything.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lormenia.chat.ui.Strings

internal class ChatGptDrawer14_1_4_10(
    private val strings: Strings,
    private val c: ChatGptColors,
    private val query: MutableState<String>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // isBlank counts empty and whitespace-only text as no query. For example, "" or "  " shows
        // strings.newChat, while "a" shows strings.searchChats.
        Text(
            text = if (query.value.isBlank()) strings.newChat else strings.searchChats,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 14.dp),
            color = c.textTertiary,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
