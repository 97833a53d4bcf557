/*
 * Calls the favorite toggle with the bound session's file value, not the session object.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.SessionSummary

internal class ToggleFavoriteAction(
    private val onToggleFavorite: (String) -> Unit,
    private val session: SessionSummary,
) : () -> Unit {

    override fun invoke() {
        onToggleFavorite(session.file)
    }
}
