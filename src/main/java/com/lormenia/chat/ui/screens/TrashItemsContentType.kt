/*
 * Turns a per-item content-type function into an index lookup by passing items[index] to it.
 */
package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.TrashItem

internal class TrashItemsContentType(
    private val contentType: Function1<TrashItem?, Nothing?>,
    private val items: List<TrashItem>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
