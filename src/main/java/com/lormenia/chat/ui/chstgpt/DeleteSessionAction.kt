/*
 * Binds one session to a delete callback, invocable later with no arguments.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.SessionSummary

internal class DeleteSessionAction(
    private val onDelete: (SessionSummary) -> Unit,
    private val session: SessionSummary,
) : () -> Unit {

    override fun invoke() {
        onDelete(session)
    }
}
