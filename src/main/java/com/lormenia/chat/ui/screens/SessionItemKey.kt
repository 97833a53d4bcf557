/*
 * Turns a per-item key lambda into an index-based one that reads each item from the captured list.
 */
package com.lormenia.chat.ui.screens

internal fun sessionItemKey0(sessions: List<Any?>, key: (Any?) -> Any): Function1<Int, Any?> = SessionItemKey(key, sessions)

private class SessionItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
