/*
 * Key function that returns null for every item it is given.
 */
package com.lormenia.chat.ui.screens

private object PcItemNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
