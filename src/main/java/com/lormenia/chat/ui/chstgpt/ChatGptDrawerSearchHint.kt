/*
 * Shows a small hint line in the drawer list whose text follows the shared search query:
 * strings.newChat while the query is blank, and strings.searchChats otherwise.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lormenia.chat.ui.Strings

internal class ChatGptDrawerSearchHint(
    private val strings: Strings,
    private val colors: ChatGptColors,
    private val queryState: MutableState<String>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Reading queryState.value here makes this item recompose on each query change. isBlank
        // treats whitespace-only input as empty, so a query of two spaces still shows newChat.
        Text(
            text = if (queryState.value.isBlank()) strings.newChat else strings.searchChats,
            modifier = Modifier
                .padding(horizontal = 10.dp, vertical = 14.dp),
            color = colors.textTertiary,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
