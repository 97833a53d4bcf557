/*
 * Hands the whole session summary to onRename, leaving how the rename happens to the callback.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.SessionSummary

private class SessionRenameAction(
    private val session: SessionSummary,
    private val onRename: (SessionSummary) -> Unit,
): () -> Unit {
override fun invoke() {
    onRename(session)
}
}
