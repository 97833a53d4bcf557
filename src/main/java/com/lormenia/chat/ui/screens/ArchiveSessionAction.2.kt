/*
 * Wraps one session and the archive callback as a no-argument action that always passes false.
 */
package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.SessionSummary

internal class ArchiveSessionAction(private val onArchive: (SessionSummary, Boolean) -> Unit, private val session: SessionSummary) : Function0<Unit> {
    override operator fun invoke() {
        onArchive(session, false)
    }
}
