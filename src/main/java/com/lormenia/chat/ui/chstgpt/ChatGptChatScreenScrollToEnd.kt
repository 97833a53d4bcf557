/*
 * Marks the list as following the bottom, then scrolls the lazy list to its end only when the
 * repository state holds messages.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.RepoState

private suspend fun chatGptChatScreenScrollToEnd(state: RepoState, listState: LazyListState, followsBottom: MutableState<Boolean>) {
    followsBottom.value = true
    if (state.messages.isNotEmpty()) listState.scrollToBottom()
}
