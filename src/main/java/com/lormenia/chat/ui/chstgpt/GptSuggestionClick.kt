/*
 * Click handler that passes the stored body to onSuggestion, and does nothing while streaming is
 * true.
 */
package com.lormenia.chat.ui.chstgpt

private class GptSuggestionClick(
    private val streaming: Boolean,
    private val onSuggestion: (String) -> Unit,
    private val body: String,
) : Function0<Unit> {
    override fun invoke() {
        if (!streaming) onSuggestion(body)
    }
}
