package com.lormenia.chat.ui.components

import com.lormenia.chat.data.SessionSummary

class ChatGptDrawerItemContentType(
    private val contentType: (SessionSummary) -> Any?,
    private val items: List<SessionSummary>
) : (Int) -> Any? {
    /**
     * index must lie within items, or this throws.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
