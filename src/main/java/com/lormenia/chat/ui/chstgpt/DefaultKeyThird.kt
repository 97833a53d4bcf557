/*
 * Ignores its argument and always returns null as the key.
 */
package com.lormenia.chat.ui.chstgpt

internal object DefaultKeyThird : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
