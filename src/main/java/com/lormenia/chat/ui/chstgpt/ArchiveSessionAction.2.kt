package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.SessionSummary

internal class ArchiveSessionAction(
    private val onArchive: (SessionSummary, Boolean) -> Unit,
    private val session: SessionSummary,
) : Function0<Unit> {
    override fun invoke() {
        val function = onArchive
        val summary = session
        // Passes the inverse of the current archived flag, so each call toggles it.
        function(summary, !summary.archived)
    }
}
