package com.lormenia.chat.ui.chstgpt

// Default content type for list items: none.
internal object ChatGptChatScreenNullKey : Function1<Any?, Nothing?> {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(it: Any?): Nothing? = null
}
