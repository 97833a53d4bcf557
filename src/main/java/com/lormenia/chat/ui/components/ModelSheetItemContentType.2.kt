package com.lormenia.chat.ui.components

class ModelSheetItemContentType(
    private val contentType: (com.lormenia.chat.data.ModelInfo) -> Any?,
    private val items: List<com.lormenia.chat.data.ModelInfo>
) {
    /**
     * Null is allowed; rows with equal content types can share compositions.
     */
    operator fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
