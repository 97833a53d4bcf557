/*
 * Renders one archived session row for a lazy list. The invoke operator looks up the summary at
 * the given index and draws its title and working directory in a clickable column, beside a
 * Restore button. Tapping the text passes the whole summary to onOpenSession, while Restore passes
 * only the summary's file string to onRestore.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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

import com.lormenia.chat.data.SessionSummary
import com.lormenia.chat.ui.theme.VariantColors

/**
 * Holds the list and both callbacks, so one instance serves every index the lazy list asks for.
 */
internal class ArchivedItemsContent(
    private val items: List<SessionSummary>,
    private val onOpenSession: (SessionSummary) -> Unit,
    private val onRestore: (String) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // An index outside 0 until items.size throws IndexOutOfBoundsException, for example index
        // 3 on a three-item list.
        val summary = items.get(index)
        Surface(shape = RoundedCornerShape(10.dp), color = VariantColors.surfaceElevated) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1f gives the text column all the width the button leaves, so long titles
                // are cut with an ellipsis instead of pushing Restore off the row; only this
                // column opens the session.
                Column(modifier = Modifier.weight(1f).clickable(onClick = {
                    onOpenSession(
                        summary
                    )
                }), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(
                        text = summary.title,
                        color = VariantColors.textPrimary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Text(
                        text = summary.cwd,
                        color = VariantColors.textSecondary,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                // Restore identifies the session by its file string, not by the whole summary.
                OutlinedButton(
                    onClick = { onRestore(summary.file) },
                    content = { Text("Restore") }
                )
            }
        }
    }
}
