/*
 * Maps a list index to the content type computed for that item.
 */
package com.lormenia.chat.ui.screens

private class ArchivedItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType.invoke(items[index])

}
