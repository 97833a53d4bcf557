/*
 * Toggles favorite for a session listed under a section, keyed by the session's file value passed
 * to onToggleFavorite.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.SessionSummary

private class SectionSessionFavoriteAction(
    private val session: SessionSummary,
    private val onToggleFavorite: (String) -> Unit,
): () -> Unit {
override fun invoke() {
    onToggleFavorite(session.file)
}
}
