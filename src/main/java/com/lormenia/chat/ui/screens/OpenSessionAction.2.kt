package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.SessionSummary

/**
 * Binds one session to the callback. A remembered instance keeps one identity across
 * recompositions.
 */
internal class OpenSessionAction(private val onOpenSession: (SessionSummary) -> Unit, private val session: SessionSummary) : Function0<Unit> {
    override operator fun invoke() {
        onOpenSession(session)
    }
}
