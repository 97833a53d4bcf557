package com.lormenia.chat.ui.screens

// Default content type for the root list: no item has one.
internal object PhoneRootNullKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument; the Nothing? return lets it stand in for any (T) -> Any? parameter.
     */
    override fun invoke(item: Any?): Nothing? = null
}
