/*
 * Draws one trash entry for a lazy list. The class keeps the item list and two callbacks, and each
 * call to invoke gets a row index, looks up that item and lays out its title, a detail line and a
 * restore button. Only the text column opens the item, so a tap on the button restores it without
 * also opening it.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.lormenia.chat.data.TrashItem
import com.lormenia.chat.ui.theme.VariantColors

// One row of the trash list: tapping the text opens the item, the button restores it.
internal class TrashItemContent(
    private val items: List<TrashItem>,
    private val onOpen: (TrashItem) -> Unit,
    private val onRestore: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // A plain list lookup, so an index outside items throws; the row count given to the lazy
        // list must match this list's size.
        val item = items[index]
        Surface(
            shape = RoundedCornerShape(10.dp),
            color = VariantColors.surfaceElevated,
        ) {
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight of 1 gives this column all the width the button leaves free, so long
                // text is cut with an ellipsis rather than pushing the button out of the row.
                Column(
                    modifier =
                        Modifier
                            .weight(1f)
                            .clickable { onOpen(item) },
                ) {
                    Text(
                        item.title,
                        color = VariantColors.textPrimary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // Joins the item's cwd and message count, so cwd "/home" with 3 messages shows
                    // "/home · 3 meldinger".
                    Text(
                        "${item.cwd} · ${item.messageCount} meldinger",
                        color = VariantColors.textSecondary,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // Restore passes only the item's file, while open passes the whole item.
                OutlinedButton(onClick = { onRestore(item.file) }) {
                    Text("Gjenopprett", color = VariantColors.textPrimary)
                }
            }
        }
    }
}
