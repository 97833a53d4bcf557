package com.lormenia.chat.ui.chstgpt

// Maps an item index to the content type of the item at that index.
internal class ChatGptChatScreenItemContentType(private val contentType: (Any?) -> Any?, private val items: List<*>) : Function1<Int, Any?> {
    /**
     * The item at the index decides the type, not the index itself.
     */
    override fun invoke(it: Int): Any? = contentType(items[it])
}
