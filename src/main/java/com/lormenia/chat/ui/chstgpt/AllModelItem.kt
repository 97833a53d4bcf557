/*
 * Renders one model row of a lazy list by index, passing the row that model's usage count and a
 * select callback bound to that model.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lormenia.chat.data.ModelInfo

class AllModelItem(
    private val items: List<ModelInfo>,
    private val current: ModelInfo,
    private val usageCounts: Map<String, Int>,
    private val onSelect: (ModelInfo) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val model = items[index]
        // A model with no entry in usageCounts is shown with a count of 0.
        GptModelRow(
            model,
            current,
            usageCounts[model.key] ?: 0,
            { onSelect(model) }
        )
    }
}
