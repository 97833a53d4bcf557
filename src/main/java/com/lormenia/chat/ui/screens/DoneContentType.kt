/*
 * Maps a lazy-list index to the content type of the item there.
 */
package com.lormenia.chat.ui.screens

class DoneContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
