package com.lormenia.chat.ui.components

import com.lormenia.chat.data.SessionSummary

class ChatGptDrawerItemKey(
    private val key: (SessionSummary) -> Any,
    private val items: List<SessionSummary>
) : (Int) -> Any? {
    /**
     * index must lie within items, or this throws.
     */
    override fun invoke(index: Int) = key(items[index])
}
