package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.SessionSummary

internal class ToggleFavoriteAction(
    private val onToggleFavorite: (String) -> Unit,
    private val session: SessionSummary,
) : Function0<Unit> {
    /**
     * Passes only the session's file, not the whole summary.
     */
    override fun invoke() {
        onToggleFavorite(session.file)
    }
}
