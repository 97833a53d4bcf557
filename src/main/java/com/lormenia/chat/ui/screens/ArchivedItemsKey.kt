/*
 * Maps a list index to the key computed for that item.
 */
package com.lormenia.chat.ui.screens

private class ArchivedItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = key.invoke(items[index])
}
