/*
 * Key function that ignores its item and always returns null.
 */
package com.lormenia.chat.ui.components

object DefaultKey : (Any?) -> Nothing? {
    override fun invoke(
        item: Any?,
    ): Nothing? {
        return null
    }
}
