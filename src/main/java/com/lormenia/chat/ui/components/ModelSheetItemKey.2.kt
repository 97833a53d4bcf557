package com.lormenia.chat.ui.components

class ModelSheetItemKey(
    private val key: (com.lormenia.chat.data.ModelInfo) -> Any,
    private val items: List<com.lormenia.chat.data.ModelInfo>
) {
    /**
     * Compose lazy lists require unique keys; duplicate results from key throw.
     */
    operator fun invoke(i: Int): Any {
        return key(items[i])
    }
}
