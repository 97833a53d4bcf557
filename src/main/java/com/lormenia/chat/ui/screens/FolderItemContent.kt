/*
 * Draws one tappable row of a lazy list for the folder at the given index, with a folder icon and
 * its name on one line. The loading, error, listing and current states and the coroutine scope
 * belong to the caller and are only passed through. A tap hands them, with this row's FolderInfo,
 * to folderClickAction, so that call decides how they change, not this row.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.lormenia.chat.data.FolderInfo
import com.lormenia.chat.ui.components.OmpIcons
import com.lormenia.chat.ui.theme.VariantColors

import kotlinx.coroutines.CoroutineScope

@Composable
fun LazyItemScope.FolderItemContent(
    index: Int,
    items: List<FolderInfo>,
    coroutineScope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    onList: (Any?, Any?) -> Unit,
    listing: MutableState<Any?>,
    current: MutableState<Any?>,
) {
    // index must lie within items; an index past the end throws instead of drawing an empty row.
    val info = items[index]
    // clip comes before clickable so the press ripple stays inside the 8 dp rounded corners, and
    // padding comes after clickable so the padded area is tappable too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .clickable {
                folderClickAction(coroutineScope, info, loading, error, onList, listing, current)
            }
            .padding(horizontal = 8.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Icon(
            imageVector = OmpIcons.folder,
            contentDescription = null,
            tint = VariantColors.accent,
            modifier = Modifier.size(16.dp),
        )
        Text(
            text = info.name,
            color = VariantColors.textPrimary,
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
