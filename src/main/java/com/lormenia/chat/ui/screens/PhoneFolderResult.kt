package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState

import com.lormenia.chat.data.FileManagerRepository
import com.lormenia.chat.data.FsEntry

/** Loads one level of a browsed phone directory (children of the given root/dir). */
private suspend fun phoneFolderResult(
    repo: FileManagerRepository,
    rootUri: MutableState<String>,
    dir: MutableState<List<String>>,
): Result<List<FsEntry>> = runCatching {
    // Reads root and path at call time; any thrown exception becomes a failed Result.
    repo.childrenPhone(rootUri.value, dir.value)
}
