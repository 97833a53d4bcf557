package com.lormenia.chat.ui.components

private fun modelSheetItemKey(key: (Any) -> Any, items: List<Any>): (Int) -> Any {
    // Maps an index to its item's key; out-of-range indexes throw IndexOutOfBoundsException.
    return { index: Int -> key(items[index]) }
}
