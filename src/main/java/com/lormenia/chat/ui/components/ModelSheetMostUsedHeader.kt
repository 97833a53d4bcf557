/*
 * Renders the model list's "Mest brukte" header with fixed text, not a Strings entry, in the small
 * label style.
 */
package com.lormenia.chat.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Section header item in the model sheet's list.
@Composable
private fun LazyItemScope.ModelSheetMostUsedHeader(scheme: ColorScheme) {
    // The primary colour sets this header apart from the other-models header, which uses
    // onSurfaceVariant.
    Text(
        "Mest brukte",
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = scheme.primary,
        style = MaterialTheme.typography.labelMedium,
    )
}
