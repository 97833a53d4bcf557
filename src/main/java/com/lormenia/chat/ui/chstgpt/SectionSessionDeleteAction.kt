/*
 * Sends the summary of a session listed under a section to onDelete, which performs the deletion
 * the caller defines.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.SessionSummary

private class SectionSessionDeleteAction(
    private val session: SessionSummary,
    private val onDelete: (SessionSummary) -> Unit,
): () -> Unit {
override fun invoke() {
    onDelete(session)
}
}
