/*
 * Does the same index-to-item mapping as the content-type lookup, but for keys, whose result is a
 * non-null Any.
 */
package com.lormenia.chat.ui.components

private fun modelSheetItemKey(key: (Any) -> Any, items: List<Any>): (Int) -> Any {
    return { index: Int -> key(items[index]) }
}

class ModelSheetItemKey(
    private val key: (com.lormenia.chat.data.ModelInfo) -> Any,
    private val items: List<com.lormenia.chat.data.ModelInfo>
) {
    /**
     * Throws when i is outside items.
     */
    operator fun invoke(i: Int): Any {
        return key(items[i])
    }
}
