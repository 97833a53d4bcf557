package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.SessionSummary

internal class OpenSessionAction(
    private val onOpenSession: (SessionSummary) -> Unit,
    private val session: SessionSummary,
    private val onClose: () -> Unit,
) : Function0<Unit> {
    /**
     * Opens the session first, then calls onClose.
     */
    override fun invoke() {
        onOpenSession(session)
        onClose()
    }
}
