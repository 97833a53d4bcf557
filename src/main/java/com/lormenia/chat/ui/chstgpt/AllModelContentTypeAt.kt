/*
 * Turns a per-model content-type function into a lookup by list index.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.ModelInfo

class AllModelContentTypeAt(private val contentType: (ModelInfo) -> Any?, private val items: List<ModelInfo>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
