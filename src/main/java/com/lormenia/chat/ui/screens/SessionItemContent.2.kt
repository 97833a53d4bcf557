/*
 * Draws one session row of a lazy list. It looks up the session by index and binds each of the
 * four callbacks to that session in an action object. It then passes the session and the four
 * actions to SessionRow.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.lormenia.chat.data.SessionSummary

private class SessionItemContent(
    private val items: List<SessionSummary>,
    private val onOpenSession: (SessionSummary) -> Unit,
    private val onRename: (SessionSummary) -> Unit,
    private val onArchive: (SessionSummary, Boolean) -> Unit,
    private val onDelete: (SessionSummary) -> Unit,
) {
    /**
     * Item content of the lazy-list `items(...) { session -> ... }` call.
     */
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The scope parameter is unused; the index must lie within items.
        val session = items[index]
        // Keying remember on both the callback and the session reuses the same action instance
        // across recompositions and rebuilds it only when either of them changes.
        val openAction =
            remember(onOpenSession, session) {
                OpenSessionAction(onOpenSession, session)
            }
        val renameAction =
            remember(onRename, session) {
                RenameSessionAction(onRename, session)
            }
        val archiveAction =
            remember(onArchive, session) {
                ArchiveSessionAction(onArchive, session)
            }
        val deleteAction =
            remember(onDelete, session) {
                DeleteSessionAction(onDelete, session)
            }
        SessionRow(
            session,
            openAction,
            renameAction,
            archiveAction,
            deleteAction,
        )
    }
}
