/*
 * Renders lazy-list row i by handing that model, the selection, colors, strings and both callbacks
 * to ModelRow.
 */
package com.lormenia.chat.ui.components

import androidx.compose.runtime.Composable

class ModelSheetItemContent(
    private val items: List<com.lormenia.chat.data.ModelInfo>,
    private val current: com.lormenia.chat.data.ModelInfo?,
    private val scheme: androidx.compose.material3.ColorScheme,
    private val strings: com.lormenia.chat.ui.Strings,
    private val onSelect: (com.lormenia.chat.data.ModelInfo) -> Unit,
    private val onDismiss: () -> Unit
) {
    @Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, i: Int) {

        // Throws when i is out of range, so the list's item count must be items.size.
        val m = items[i]



        ModelRow(m, current, scheme, strings, onSelect, onDismiss)



    }
}
