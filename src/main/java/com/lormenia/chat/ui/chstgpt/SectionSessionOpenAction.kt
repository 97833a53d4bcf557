/*
 * Opens a session listed under a section through onOpenSession, then calls onClose once the open
 * has been requested.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.SessionSummary

private class SectionSessionOpenAction(
    private val session: SessionSummary,
    private val onOpenSession: (SessionSummary) -> Unit,
    private val onClose: () -> Unit,
): () -> Unit {
override fun invoke() {
    onOpenSession(session); onClose()
}
}
