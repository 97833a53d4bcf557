package com.lormenia.chat.ui.components

/**
 * Maps a list index to the content type of the item at that index.
 */
class ChatGptDrawerItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {

    /**
     * Index must lie within items. The returned content type may be null.
     */
    override operator fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
