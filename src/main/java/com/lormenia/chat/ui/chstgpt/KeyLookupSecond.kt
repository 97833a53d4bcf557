/*
 * Maps a list index to the key its function computes for that item.
 */
package com.lormenia.chat.ui.chstgpt

internal class KeyLookupSecond(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(i: Int): Any {
        return key(items[i])
    }
}
