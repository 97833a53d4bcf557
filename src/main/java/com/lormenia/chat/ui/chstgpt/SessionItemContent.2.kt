/*
 * Composes one row of the session list for a lazy-list index. It reads the SessionSummary at that
 * index and derives three flags from the repository state and the favourite set. It wraps each
 * per-session callback in a remembered action and passes the flags and actions to GptSessionRow.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.lormenia.chat.data.RepoState
import com.lormenia.chat.data.SessionSummary

private class SessionItemContent(
    private val items: List<Any?>,
    private val state: RepoState,
    private val favoriteIds: Set<String>,
    private val onOpenSession: (SessionSummary) -> Unit,
    private val onClose: () -> Unit,
    private val onToggleFavorite: (SessionSummary) -> Unit,
    private val onRename: (SessionSummary) -> Unit,
    private val onArchive: (SessionSummary, Boolean) -> Unit,
    private val onDelete: (SessionSummary) -> Unit
) {
    @Composable
    operator fun invoke(scopeItem: LazyItemScope, index: Int) {
        // Every index given here must hold a SessionSummary. Any other element throws
        // ClassCastException.
        val session = items[index] as SessionSummary
        val active = session.file == state.sessionFile
        // True only for the open session while a reply is streaming. Another session shows false
        // even when streaming is on.
        val generating = session.file == state.sessionFile && state.streaming
        val favorite = session.file in favoriteIds
        // Each action is remembered with its callback and session as keys, so it is rebuilt only
        // when one of those changes, not on every recomposition.
        val openSession = remember(onOpenSession, session, onClose) {
            openSessionAction(onOpenSession, session, onClose)
        }
        val toggleFavorite = remember(onToggleFavorite, session) {
            toggleFavoriteAction(onToggleFavorite, session)
        }
        val rename = remember(onRename, session) {
            renameAction(onRename, session)
        }
        val archive = remember(onArchive, session) {
            archiveAction(onArchive, session)
        }
        val delete = remember(onDelete, session) {
            deleteAction(onDelete, session)
        }
        GptSessionRow(
            session,
            active,
            generating,
            favorite,
            openSession,
            toggleFavorite,
            rename,
            archive,
            delete
        )
    }
}
