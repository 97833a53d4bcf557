/*
 * Binds one session to a rename callback so it runs later without arguments.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.SessionSummary

internal class RenameSessionAction(
    private val onRename: (SessionSummary) -> Unit,
    private val session: SessionSummary,
) : () -> Unit {

    override fun invoke() {
        onRename(session)
    }
}
