/*
 * Opens the given session through onOpenSession and only afterwards calls onClose, so the open is
 * requested before closing.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.SessionSummary

private class SessionOpenAction(
    private val session: SessionSummary,
    private val onOpenSession: (SessionSummary) -> Unit,
    private val onClose: () -> Unit,
): () -> Unit {
override fun invoke() {
    onOpenSession(session); onClose()
}
}
