/*
 * Renders one session row of a lazy list by index, passing the looked-up SessionSummary, the repo
 * state and the drawer callbacks on to SessionRowCompact. All rows built from one instance share
 * the same currentSessionFile, animatedActive and callbacks.
 */
package com.lormenia.chat.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lormenia.chat.data.RepoState
import com.lormenia.chat.data.SessionSummary

class SessionItemContent(
    private val items: List<SessionSummary>,
    private val currentSessionFile: String,
    private val state: RepoState,
    private val animatedActive: Boolean,
    private val onOpenSession: (SessionSummary) -> Unit,
    private val onCloseDrawer: () -> Unit,
    private val onToggleFavorite: (SessionSummary) -> Unit,
    private val isFavorite: (SessionSummary) -> Boolean,
) {

    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val it = items[index]
        // streaming is true only for the row whose file equals currentSessionFile, and only while
        // state.streaming is set, so every other row passes false.
        SessionRowCompact(
            s = it,
            currentSessionFile = currentSessionFile,
            activeSessionFile = state.activeBridgeSession?.sessionFile,
            active = animatedActive,
            streaming = it.file == currentSessionFile && state.streaming,
            onOpenSession = onOpenSession,
            onCloseDrawer = onCloseDrawer,
            onToggleFavorite = onToggleFavorite,
            isFavorite = isFavorite,
        )
    }
}
