/*
 * Flips a session's archived state by passing the opposite of its current archived flag, so an
 * archived session is unarchived.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.SessionSummary

private class SessionArchiveAction(
    private val session: SessionSummary,
    private val onArchive: (SessionSummary, Boolean) -> Unit,
): () -> Unit {
override fun invoke() {
    onArchive(session, !session.archived)
}
}
