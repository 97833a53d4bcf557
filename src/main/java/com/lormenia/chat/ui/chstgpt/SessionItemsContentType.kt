/*
 * Turns an item-based contentType function into an index-based lookup over items.
 */
package com.lormenia.chat.ui.chstgpt

private class SessionItemsContentType(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any {
        return contentType(items[index])
    }
}
