/*
 * Renders the lazy-list row at index i by passing that model, the current selection, colors,
 * strings and callbacks to ModelRow.
 */
package com.lormenia.chat.ui.components

import androidx.compose.runtime.Composable

class ModelSheetItemContentAlt(
    private val items: List<com.lormenia.chat.data.ModelInfo>,
    private val current: com.lormenia.chat.data.ModelInfo?,
    private val scheme: androidx.compose.material3.ColorScheme,
    private val strings: com.lormenia.chat.ui.Strings,
    private val onSelect: (com.lormenia.chat.data.ModelInfo) -> Unit,
    private val onDismiss: () -> Unit
) {
    @Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, i: Int) {

        // Fails for an index outside items, so the list must size itself from items.
        val m = items[i]



        ModelRow(m, current, scheme, strings, onSelect, onDismiss)



    }
}
