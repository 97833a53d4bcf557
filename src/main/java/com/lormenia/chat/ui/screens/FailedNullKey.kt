/*
 * Function that ignores its argument and always returns null.
 */
package com.lormenia.chat.ui.screens

// Default per-item value: none.
class FailedNullKey() : (Any?) -> Nothing? {
    override fun invoke(index: Any?): Nothing? = null
}
