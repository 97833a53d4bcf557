/*
 * Maps a list index to the content type its function computes for that item.
 */
package com.lormenia.chat.ui.chstgpt

internal class ContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
