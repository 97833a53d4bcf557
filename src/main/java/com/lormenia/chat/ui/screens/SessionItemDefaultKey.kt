package com.lormenia.chat.ui.screens

/**
 * Default content type for the session list: every item gets `null`.
 */
internal object SessionItemDefaultKey : (Any?) -> Nothing? {
    /**
     * The item is ignored, so every row shares one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
