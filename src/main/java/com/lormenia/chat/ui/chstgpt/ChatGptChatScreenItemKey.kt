package com.lormenia.chat.ui.chstgpt

// Maps an item index to the key of the item at that index.
internal class ChatGptChatScreenItemKey(private val key: (Any?) -> Any, private val items: List<*>) : Function1<Int, Any> {
    /**
     * The index must be within items; otherwise this throws IndexOutOfBoundsException.
     */
    override fun invoke(it: Int): Any = key(items[it])
}
