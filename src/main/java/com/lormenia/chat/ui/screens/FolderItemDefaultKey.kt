package com.lormenia.chat.ui.screens

/**
 * Default content type for the folder list: every item gets `null`.
 */
internal object FolderItemDefaultKey : (Any?) -> Nothing? {
    /**
     * The item is ignored, so every folder row shares one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
