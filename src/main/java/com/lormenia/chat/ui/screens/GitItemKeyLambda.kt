/*
 * Maps a list index to the key of items[index]; out-of-range indexes throw.
 */
package com.lormenia.chat.ui.screens

internal class GitItemKeyLambda<T>(
    private val key: Function1<T, Any>,
    private val items: List<T>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
