/*
 * Ignores its argument and always returns null as the content type.
 */
package com.lormenia.chat.ui.chstgpt

internal object DefaultContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
