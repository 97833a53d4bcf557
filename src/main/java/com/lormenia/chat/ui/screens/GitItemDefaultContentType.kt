package com.lormenia.chat.ui.screens

// Default content type for list items: always null.
object GitItemDefaultContentType : (Any?) -> Any? {
    /**
     * Null puts every item in one shared type, so item layouts can be reused across all items.
     */
    override fun invoke(item: Any?): Any? = null
}
