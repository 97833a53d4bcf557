/*
 * Maps a list index to the key that the given key function assigns to the session at that index.
 */
package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.SessionSummary

private class SessionItemKeyLambda(
    private val key: (SessionSummary) -> Any,
    private val items: List<SessionSummary>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
