/*
 * Maps a row index to its key by applying the key function to items[index].
 */
package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.TrashItem

internal class TrashItemsKey(
    private val key: Function1<TrashItem, String>,
    private val items: List<TrashItem>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
