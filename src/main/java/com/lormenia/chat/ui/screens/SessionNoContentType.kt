package com.lormenia.chat.ui.screens

// Default content type for session items: none.
internal object SessionNoContentType : Function1<Any, Nothing?> {
    /**
     * Ignores the item. Every session gets null, so all share one type.
     */
    override operator fun invoke(any: Any): Nothing? = null
}
