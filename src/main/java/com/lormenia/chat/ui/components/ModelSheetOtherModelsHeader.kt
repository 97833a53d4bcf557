/*
 * Renders the "Andre tilgjengelige modeller" header of the model list with fixed text, labelMedium
 * style and the same 8dp/4dp padding as the most-used header.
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
private fun LazyItemScope.ModelSheetOtherModelsHeader(scheme: ColorScheme) {
    // onSurfaceVariant gives it a muted tone beside the primary-coloured most-used header.
    Text(
        "Andre tilgjengelige modeller",
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        color = scheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelMedium,
    )
}
