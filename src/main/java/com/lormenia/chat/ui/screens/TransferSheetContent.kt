/*
 * Feeds the current transfer list into TransferSheet and wires its callbacks to the repository:
 * pause, resume, cancel, dismiss and clear-finished map to method references, while the three
 * conflict choices call resolveConflict with OVERWRITE, RENAME or SKIP.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.lormenia.chat.data.ConflictMode
import com.lormenia.chat.data.FileManagerRepository
import com.lormenia.chat.data.TransferItem
import com.lormenia.chat.ui.Strings

/** Transfer sheet body lambda. */
internal class TransferSheetContent(
    private val strings: Strings,
    private val transfers: State<List<TransferItem>>,
    private val repo: FileManagerRepository,
) {
    @Composable
    fun ColumnScope.Content() {
        // Reading transfers.value inside this composable subscribes it to the state, so each list
        // update recomposes the sheet.
        TransferSheet(
            items = transfers.value,
            strings = strings,
            onPause = repo::pause,
            onResume = repo::resume,
            onCancel = repo::cancel,
            onDismiss = repo::remove,
            onClearFinished = repo::clearFinished,
            onResolveOverwrite = { id -> repo.resolveConflict(id, ConflictMode.OVERWRITE) },
            onResolveRename = { id -> repo.resolveConflict(id, ConflictMode.RENAME) },
            onResolveSkip = { id -> repo.resolveConflict(id, ConflictMode.SKIP) },
        )
    }
}
