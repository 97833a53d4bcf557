/*
 * Turns a per-item content-type function into an index-based one by looking up items[p1] and
 * passing that element to it.
 */
package com.lormenia.chat.ui.screens

private class Items194ContentType(
    private val contentType: (@JvmSuppressWildcards Any?) -> (@JvmSuppressWildcards Any?),
    private val items: List<@JvmSuppressWildcards Any?>,
) : (Int) -> (@JvmSuppressWildcards Any?) {
    override fun invoke(p1: Int): (@JvmSuppressWildcards Any?) = contentType(
        items[p1]
    )
}
