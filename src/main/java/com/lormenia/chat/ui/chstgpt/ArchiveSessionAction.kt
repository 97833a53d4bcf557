/*
 * Packages one session's archive toggle as a no-argument callback, passing the flipped archived
 * flag.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.SessionSummary

internal class ArchiveSessionAction(
    private val onArchive: (SessionSummary, Boolean) -> Unit,
    private val session: SessionSummary,
) : () -> Unit {

    override fun invoke() {
        onArchive(session, !session.archived)
    }
}
