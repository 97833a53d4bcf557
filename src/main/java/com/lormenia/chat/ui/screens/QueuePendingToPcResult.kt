package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.FileManagerRepository
import com.lormenia.chat.data.FsEntry
import com.lormenia.chat.data.FsRoot

/** Queues pending-transfer entries from the phone to the PC as a batch transfer. */
internal suspend fun queuePendingToPcResult(
    repo: FileManagerRepository,
    root: FsRoot,
    entries: List<FsEntry>,
    dir: String,
    phoneDir: MutableState<List<String>>,
): Result<Int> = repo.uploadEntries(
    treeUri = root.uri,
    treeLabel = root.label,
    phoneDir = phoneDir.value,
    entries = entries,
    pcDir = dir,
)
