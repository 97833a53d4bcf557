/*
 * Returns a lazy-list item renderer that unpacks the Triple at the given index into icon, title
 * and body, then draws a suggestion row.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.vector.ImageVector

internal fun GptEmptyStateItem(
    items: List<*>,
    streaming: Boolean,
    onSuggestion: (String) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val (icon, title, body) = items[index] as Triple<ImageVector, String, String>
    val onClick = remember(streaming, onSuggestion, body) { { if (!streaming) onSuggestion(body) } }
    GptSuggestionRow(icon, title, body, onClick)
}
