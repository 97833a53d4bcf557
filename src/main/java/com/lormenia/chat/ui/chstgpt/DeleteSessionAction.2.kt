package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.SessionSummary

internal class DeleteSessionAction(
    private val onDelete: (SessionSummary) -> Unit,
    private val session: SessionSummary,
) : Function0<Unit> {
    /**
     * Forwards the captured session to onDelete with no other step.
     */
    override fun invoke() {
        onDelete(session)
    }
}
