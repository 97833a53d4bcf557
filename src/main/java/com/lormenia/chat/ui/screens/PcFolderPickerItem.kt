/*
 * Renders one row of a lazy folder list. It looks up the entry at the given index and shows a
 * folder icon beside the entry's name. The whole row is clickable, and its handler comes from
 * entryClick with the shared pathState.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.lormenia.chat.data.FsEntry
import com.lormenia.chat.ui.components.OmpIcons
import com.lormenia.chat.ui.theme.VariantColors

internal class PcFolderPickerItem(private val items: List<FsEntry>, private val pathState: MutableState<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val entry = items[index]
        val rowModifier = Modifier.fillMaxWidth()
        // Keyed on entry, so the handler is built once per entry and reused across recompositions.
        val onClick = remember(entry) { entryClick(entry, pathState) }
        val clickableModifier = rowModifier.clickable(onClick = onClick)
        // Padding is applied after clickable, so the 6dp vertical padding lies inside the touch
        // and ripple area.
        Row(clickableModifier.padding(vertical = 6.dp), Arrangement.Start, Alignment.CenterVertically) {
            Icon(OmpIcons.folder, contentDescription = null, modifier = Modifier.size(18.dp), tint = VariantColors.accent)
            Spacer(Modifier.width(8.dp))
            // Long names stay on one line and end in an ellipsis.
            Text(entry.name, color = VariantColors.textPrimary, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}
