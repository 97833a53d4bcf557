package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.SessionSummary

/**
 * Binds one session to onRename so a remembered instance keeps a stable identity.
 */
internal class RenameSessionAction(private val onRename: (SessionSummary) -> Unit, private val session: SessionSummary) : Function0<Unit> {
    override operator fun invoke() {
        onRename(session)
    }
}
