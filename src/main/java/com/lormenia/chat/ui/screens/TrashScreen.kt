/*
 * Lists the trashed items under a header with a back arrow, and keeps one piece of local state:
 * the item waiting for purge confirmation. TrashItemContent gets onRestore unchanged and a setter
 * for that state, so a purge request from a row only opens the dialog. Only the dialog's confirm
 * button calls onPurge. Every way out of the dialog clears the state first, so it closes before
 * any callback runs.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lormenia.chat.data.TrashItem
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.theme.VariantColors

/**
 * The trashed sessions: restore one by its file, or tap it to delete it for good after a
 * confirmation.
 */
@Composable
fun TrashScreen(
    items: List<TrashItem>,
    onBack: () -> Unit,
    onRestore: (String) -> Unit,
    onPurge: (TrashItem) -> Unit,
) {
    val strings = LocalStrings.current
    // Null means no dialog; remember keeps it across recompositions but not across a configuration
    // change.
    var purging by remember { mutableStateOf<TrashItem?>(null) }
    Column(Modifier.fillMaxSize().background(VariantColors.background)) {
        Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = TrashBackIcon.lambda)
            Text("Papirkurv", color = VariantColors.textPrimary,
                fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        }
        // The weight gives the list all the height left under the header row, so it scrolls
        // instead of pushing past the screen.
        LazyColumn(Modifier.weight(1f).padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Rows are keyed by trashId, so a row keeps its state when items above it are removed;
            // LazyColumn throws on duplicate keys, so trashId must be unique within items.
            items(
                items.size,
                key = { items[it].trashId },
                contentType = TrashItemsContentType(TrashItemsNullKey, items),
            ) { index -> TrashItemContent(items, { purging = it }, onRestore)(this, index) }
        }
    }
    // The dialog exists only while purging is non-null; the item is captured here, so the confirm
    // button purges the item the user tapped even though the state is cleared before onPurge runs.
    purging?.let { item ->
        AlertDialog(
            onDismissRequest = { purging = null },
            title = { Text("Slette for godt?") },
            text = { Text("«${item.title}» slettes fra papirkurven på PC-en. Dette kan ikke angres.") },
            confirmButton = { TextButton(onClick = { purging = null; onPurge(item) }) { Text(strings.delete, color = VariantColors.error) } },
            dismissButton = { TextButton(onClick = { purging = null }) { Text(strings.cancel) } },
        )
    }
}
