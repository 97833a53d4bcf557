/*
 * Key function that ignores its argument and always returns null.
 */
package com.lormenia.chat.ui.screens

private object Items194NoKey : (@JvmSuppressWildcards Any?) -> (@JvmSuppressWildcards Any?) {
    override fun invoke(p1: Any?): (@JvmSuppressWildcards Any?) = null
}
