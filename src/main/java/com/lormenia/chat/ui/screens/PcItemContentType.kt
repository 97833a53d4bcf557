/*
 * Turns a per-item content-type extension into a lookup by index into items.
 */
package com.lormenia.chat.ui.screens

private class PcItemContentType(
    private val contentType: Any?.() -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index].contentType()
}
