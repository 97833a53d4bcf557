/*
 * Draws one tappable row of the folder list, showing a folder icon beside the name of the entry at
 * the given index. The entry list and the directory state are fixed at construction, and every
 * index of that list shares them. Tapping the row passes the entry and the directory state to a
 * click action.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.clickable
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

private class PhoneFolderItem(
    private val items: List<FsEntry>,
    private val dirState: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) : Unit {
        // Throws IndexOutOfBoundsException unless index is below items.size, so the lazy list must
        // pass indices from this same list.
        val entry = items[index]
        // The click handler is remembered per entry, so recompositions with the same entry reuse
        // one handler object.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = remember(entry) { PhoneFolderEntryAction(entry, dirState) })
                .padding(vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = OmpIcons.Folder,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = VariantColors.Accent
            )
            Spacer(Modifier.width(8.dp))
            // Long names stay on one line and end in an ellipsis.
            Text(
                entry.name,
                style = MaterialTheme.typography.bodySmall,
                color = VariantColors.TextPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
