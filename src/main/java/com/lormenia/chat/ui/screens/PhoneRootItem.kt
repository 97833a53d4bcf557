/*
 * Draws one tappable row of the root list, showing a folder icon and the label of the root at the
 * given index. The root list, the selected root URI state and the directory state are fixed at
 * construction and shared by every row. Tapping passes the root and both states to a select
 * action.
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
import androidx.compose.ui.unit.dp

import com.lormenia.chat.data.FsRoot
import com.lormenia.chat.ui.components.OmpIcons
import com.lormenia.chat.ui.theme.VariantColors

private class PhoneRootItem(
    private val items: List<FsRoot>,
    private val rootUriState: MutableState<String?>,
    private val dirState: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) : Unit {
        // Throws IndexOutOfBoundsException unless index is below items.size.
        val root = items[index]
        // The select handler is remembered per root, so it is rebuilt only when a different root
        // lands at this index.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = remember(root) { PhoneRootSelectAction(root, rootUriState, dirState) })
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
            // No maxLines is set, so a long label wraps onto more lines instead of being cut off.
            Text(
                root.label,
                style = MaterialTheme.typography.bodySmall,
                color = VariantColors.TextPrimary
            )
        }
    }
}
