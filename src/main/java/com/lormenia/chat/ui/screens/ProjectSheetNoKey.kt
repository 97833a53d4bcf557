/*
 * A function that ignores its argument and always returns null, for callers that need no key.
 */
package com.lormenia.chat.ui.screens

object ProjectSheetNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
