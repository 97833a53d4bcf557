package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.SessionSummary

/**
 * Binds one session to onDelete so a remembered instance keeps a stable identity.
 */
internal class DeleteSessionAction(private val onDelete: (SessionSummary) -> Unit, private val session: SessionSummary) : Function0<Unit> {
    override operator fun invoke() {
        onDelete(session)
    }
}
