/*
 * Shows a dialog that lets the user walk the PC's folder tree one level at a time and return the
 * folder currently open. The current path lives in one state holder, which is also given to the
 * up-arrow icon and to the row builder. Each change of that path restarts an effect that asks the
 * repository for the listing, and only the directory entries are kept. A failed listing empties
 * the list and shows the repository's readable error text. The blank path is the top level, where
 * going up and confirming are both disabled.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lormenia.chat.data.FileManagerRepository
import com.lormenia.chat.data.FsEntry
import com.lormenia.chat.data.FsPaths
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.VariantColors

/** Browses the PC's folders from [initialPath] ("" = its drives and places) and returns the one picked. */
@Composable
fun PcFolderPickerDialog(
    repository: FileManagerRepository,
    initialPath: String,
    strings: Strings,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The path is kept as a MutableState object rather than a delegated var, so the same holder
    // can be passed to arrowUpIcon and PcFolderPickerItem.
    val path = remember { mutableStateOf(initialPath) }
    var dirs by remember { mutableStateOf<List<FsEntry>>(emptyList()) }
    var error by remember { mutableStateOf("") }
    // The effect is keyed on the path, so each change cancels the previous effect's coroutine and
    // lists the new path. On success the error is cleared. On failure the list is emptied, so
    // folders from the previous path are not left beside the error.
    LaunchedEffect(path.value) {
        repository.listPc(path.value)
            .onSuccess { listing -> dirs = listing.entries.filter { it.dir }; error = "" }
            .onFailure { dirs = emptyList(); error = repository.friendlyError(it) }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = VariantColors.surfaceElevated,
        titleContentColor = VariantColors.textPrimary,
        textContentColor = VariantColors.textSecondary,
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Up moves to FsPaths.parent of the current path. The button is disabled at the
                // blank top level, which has nothing above it.
                IconButton(onClick = { path.value = FsPaths.parent(path.value) }, enabled = path.value.isNotBlank(), content = arrowUpIcon(path))
                Text(path.value.ifBlank { strings.browseFolders }, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall)
            }
        },
        text = {
            Column {
                if (error.isNotBlank()) Text(error, color = VariantColors.error, style = MaterialTheme.typography.labelSmall)
                LazyColumn(Modifier.heightIn(max = 360.dp)) {
                    // An empty list, whether it comes from an empty folder or a failed listing,
                    // shows this label. On error, both the message above and this label appear.
                    if (dirs.isEmpty()) item { ChatsNoSubfoldersLabel() }
                    val row = PcFolderPickerItem(dirs, path)
                    items(dirs.size) { index -> row(this, index) }
                }
            }
        },
        confirmButton = { TextButton(onClick = { onConfirm(path.value) }, enabled = path.value.isNotBlank()) { PickThisButtonText(strings).invoke(this) } },
        dismissButton = { TextButton(onClick = onDismiss) { CancelButtonText(strings).invoke(this) } },
    )
}
