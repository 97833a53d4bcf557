/*
 * Opens one bound session through the supplied callback, then runs the close callback, in that
 * order.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.SessionSummary

internal class OpenSessionAction(
    private val onOpenSession: (SessionSummary) -> Unit,
    private val session: SessionSummary,
    private val onClose: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        onOpenSession(session)
        onClose()
    }
}
