/*
 * Turns a per-item key function into an index-based lookup over items.
 */
package com.lormenia.chat.ui.screens

private class TransferSheetItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key.invoke(items.get(index))
}
