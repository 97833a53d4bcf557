/*
 * Archives or unarchives a session listed under a section by sending onArchive the inverse of its
 * current archived flag.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.SessionSummary

private class SectionSessionArchiveAction(
    private val session: SessionSummary,
    private val onArchive: (SessionSummary, Boolean) -> Unit,
): () -> Unit {
override fun invoke() {
    onArchive(session, !session.archived)
}
}
