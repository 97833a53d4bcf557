package com.lormenia.chat.ui.components

private fun modelSheetItemContentType(contentType: ((Any) -> Any?), items: List<Any>): (Int) -> Any? {
    // Null passes through, so ModelSheetNullKey gives every index a null result.
    return { index: Int -> contentType(items[index]) }
}
