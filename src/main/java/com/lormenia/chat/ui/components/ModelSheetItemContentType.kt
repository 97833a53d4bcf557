/*
 * Turns a per-item content-type lambda and a list into a lookup by index.
 */
package com.lormenia.chat.ui.components

private fun modelSheetItemContentType(contentType: ((Any) -> Any?), items: List<Any>): (Int) -> Any? {
    return { index: Int -> contentType(items[index]) }
}

class ModelSheetItemContentType(
    private val contentType: (com.lormenia.chat.data.ModelInfo) -> Any?,
    private val items: List<com.lormenia.chat.data.ModelInfo>
) {
    /**
     * An index outside items throws; i = 3 with three items fails.
     */
    operator fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
