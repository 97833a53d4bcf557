/*
 * Passes the session summary unchanged to onDelete, which carries out whatever deletion the caller
 * defines.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.SessionSummary

private class SessionDeleteAction(
    private val session: SessionSummary,
    private val onDelete: (SessionSummary) -> Unit,
): () -> Unit {
override fun invoke() {
    onDelete(session)
}
}
