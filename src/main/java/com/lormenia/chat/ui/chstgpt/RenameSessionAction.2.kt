package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.SessionSummary

internal class RenameSessionAction(
    private val onRename: (SessionSummary) -> Unit,
    private val session: SessionSummary,
) : Function0<Unit> {
    /**
     * Forwards the captured session to onRename unchanged.
     */
    override fun invoke() {
        onRename(session)
    }
}
