/*
 * File-private callback that hands its bound session to the rename function when invoked.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.SessionSummary

private class RenameItemAction(
    private val onRename: (SessionSummary) -> Unit,
    private val session: SessionSummary,
) : () -> Unit {

    override fun invoke() {
        onRename(session)
    }
}
