/*
 * Turns a per-item key extension into a lookup by index into items.
 */
package com.lormenia.chat.ui.screens

private class PcItemKey(
    private val key: Any?.() -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index].key()
}
