package com.lormenia.chat.ui.components

/**
 * Maps a list index to the key of the item at that index.
 */
class ChatGptDrawerItemKey(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {

    /**
     * Index must lie within items, otherwise the list access throws.
     */
    override operator fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
