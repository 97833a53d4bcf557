/*
 * Passes the full summary of a session listed under a section to onRename, which decides how it is
 * renamed.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.SessionSummary

private class SectionSessionRenameAction(
    private val session: SessionSummary,
    private val onRename: (SessionSummary) -> Unit,
): () -> Unit {
override fun invoke() {
    onRename(session)
}
}
