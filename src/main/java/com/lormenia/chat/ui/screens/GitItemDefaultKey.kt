package com.lormenia.chat.ui.screens

/**
 * Key function that returns null for any item; use the shared INSTANCE.
 */
internal class GitItemDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null

    companion object {
        @JvmField
        val INSTANCE = GitItemDefaultKey()
    }
}
