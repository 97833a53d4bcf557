/*
 * Maps a list index to the content type that the given function assigns to the session at that
 * index.
 */
package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.SessionSummary

private class SessionItemContentTypeLambda(
    private val contentType: (SessionSummary) -> Any?,
    private val items: List<SessionSummary>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
