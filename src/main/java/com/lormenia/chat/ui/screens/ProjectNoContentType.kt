package com.lormenia.chat.ui.screens

// Default content type for project items: none.
internal object ProjectNoContentType : Function1<Any, Nothing?> {
    /**
     * Ignores the item. Every project gets null, so all share one type.
     */
    override operator fun invoke(any: Any): Nothing? = null
}
