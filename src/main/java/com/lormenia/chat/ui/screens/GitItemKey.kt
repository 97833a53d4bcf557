/*
 * Turns an item-to-key function into a key lookup by list index.
 */
package com.lormenia.chat.ui.screens

class GitItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
