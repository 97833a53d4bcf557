/*
 * Builds a single row of the lazy drawer list by picking the session at the given index from items
 * and passing it, with the repository state and callbacks, to SessionRowCompact.
 */
package com.lormenia.chat.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lormenia.chat.data.RepoState
import com.lormenia.chat.data.SessionSummary

class ChatGptDrawerSessionItemSecond(
    private val items: List<SessionSummary>,
    private val currentSessionFile: String,
    private val state: RepoState,
    private val animatedActive: Boolean,
    private val onOpenSession: (String) -> Unit,
    private val onCloseDrawer: () -> Unit,
    private val onToggleFavorite: (String) -> Unit,
    private val isFavorite: (String) -> Boolean
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or IndexOutOfBoundsException is thrown.
        val s = items[index]
        // The streaming flag is true just for the row matching currentSessionFile while
        // state.streaming is set; if there is no activeBridgeSession its file is passed as null.
        SessionRowCompact(
            s,
            currentSessionFile,
            state.activeBridgeSession?.sessionFile,
            animatedActive,
            s.file == currentSessionFile && state.streaming,
            onOpenSession,
            onCloseDrawer,
            onToggleFavorite,
            isFavorite
        )
    }
}
