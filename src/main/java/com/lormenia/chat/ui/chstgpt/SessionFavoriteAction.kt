/*
 * Toggles a session's favorite state, identifying the session to onToggleFavorite by its file
 * value rather than the whole summary.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.SessionSummary

private class SessionFavoriteAction(
    private val session: SessionSummary,
    private val onToggleFavorite: (String) -> Unit,
): () -> Unit {
override fun invoke() {
    onToggleFavorite(session.file)
}
}
