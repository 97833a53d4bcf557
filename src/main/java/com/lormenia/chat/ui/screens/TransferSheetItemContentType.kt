/*
 * Maps an index to the content type of items[index]; an out-of-range index throws.
 */
package com.lormenia.chat.ui.screens

private class TransferSheetItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType.invoke(items.get(index))
}
