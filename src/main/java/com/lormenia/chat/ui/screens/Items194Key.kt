/*
 * Maps an index to a key by applying key to the list element at that index.
 */
package com.lormenia.chat.ui.screens

private class Items194Key(
    private val key: (@JvmSuppressWildcards Any?) -> (@JvmSuppressWildcards Any?),
    private val items: List<@JvmSuppressWildcards Any?>,
) : (Int) -> (@JvmSuppressWildcards Any?) {
    override fun invoke(p1: Int): (@JvmSuppressWildcards Any?) = key(
        items[p1]
    )
}
