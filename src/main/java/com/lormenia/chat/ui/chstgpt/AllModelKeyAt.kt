/*
 * Turns a per-model key function into a key lookup by list index.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.ModelInfo

class AllModelKeyAt(private val key: (ModelInfo) -> Any, private val items: List<ModelInfo>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
