/*
 * A function that ignores its argument and always returns null.
 */
package com.lormenia.chat.ui.chstgpt

class NullItemKeyOther : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
