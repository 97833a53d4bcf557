/*
 * Renders the recent-commits section inside a lazy list item: a semibold heading, then the log
 * text held in shared state.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lormenia.chat.ui.theme.VariantColors

/**
 * Reading logTextState.value during composition makes this item recompose whenever the log text
 * changes.
 */
@Composable
internal fun LazyItemScope.GitLogItem(
    logTextState: MutableState<String>,
) {
    Text("Siste commits:", Modifier.padding(horizontal = 10.dp, vertical = 4.dp), color = VariantColors.textSecondary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelSmall)
    // The whole log goes into one Text, so any line breaks come from the string itself.
    Text(logTextState.value, Modifier.padding(horizontal = 10.dp, vertical = 4.dp), color = VariantColors.textSecondary, style = MaterialTheme.typography.labelSmall)
}
