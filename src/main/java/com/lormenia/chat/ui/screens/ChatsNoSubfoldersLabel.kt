/*
 * Shows a small, secondary-colored label for an empty subfolder list.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.theme.VariantColors

@Composable
internal fun LazyItemScope.ChatsNoSubfoldersLabel() {
    // The text is a fixed string, not read from LocalStrings, and the LazyItemScope receiver means
    // this can only be called inside a lazy list item.
    Text(
        text = "Ingen undermapper",
        style = MaterialTheme.typography.labelSmall,
        color = VariantColors.textSecondary,
    )
}
