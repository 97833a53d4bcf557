/*
 * Key function that maps every item to null, whatever it is.
 */
package com.lormenia.chat.ui.screens

private object ArchivedItemsNullKey : (Any) -> Any? {
    override fun invoke(item: Any) = null
}
