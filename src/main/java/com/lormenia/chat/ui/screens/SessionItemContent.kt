/*
 * Renders one session row in a lazy list and turns each list-level callback into a no-argument
 * action bound to that session. Each action is remembered against its callback and the session, so
 * it is rebuilt only when either of them changes. The row is always told to show the project.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.lormenia.chat.data.SessionSummary

@Composable
internal fun LazyItemScope.SessionItemContent(
    index: Int,
    sessions: List<SessionSummary>,
    onOpenSession: (SessionSummary) -> Unit,
    onRename: (SessionSummary) -> Unit,
    onArchive: (SessionSummary, Boolean) -> Unit,
    onDelete: (SessionSummary) -> Unit,
) {
    val summary = sessions[index]
    val onOpenSession0 = remember(onOpenSession, summary) { OpenSessionAction(onOpenSession, summary) }
    val onRename0 = remember(onRename, summary) { RenameSessionAction(onRename, summary) }
    // The archive action always calls the callback with false as its second argument.
    val onArchive0 = remember(onArchive, summary) { ArchiveSessionAction(onArchive, summary) }
    val onDelete0 = remember(onDelete, summary) { DeleteSessionAction(onDelete, summary) }
    SessionRow(
        summary = summary,
        onOpen = onOpenSession0,
        onRename = onRename0,
        onArchive = onArchive0,
        onDelete = onDelete0,
        showProject = true,
    )
}
