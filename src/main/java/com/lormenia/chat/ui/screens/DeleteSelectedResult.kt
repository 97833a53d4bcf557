/*
 * Deletes the named entries on the side picked by the tab state: tab 0 targets the current phone
 * directory, and any other value targets the current PC path. Errors come back as a failed Result.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.FileManagerRepository
import com.lormenia.chat.data.FsPaths
import com.lormenia.chat.data.FsRoot
import com.lormenia.chat.ui.Strings

/** Delete [names] on the active tab's side. */
internal suspend fun deleteSelectedResult(
    phoneRoot: FsRoot?,
    strings: Strings,
    repo: FileManagerRepository,
    names: List<String>,
    tab: MutableState<Int>,
    phoneDir: MutableState<List<String>>,
    pcPath: MutableState<String>,
): Result<Unit> = if (tab.value == 0) {
    // Without a picked phone root, this returns a failure holding the pickFolderFirst text instead
    // of calling the repository.
    phoneRoot?.let { root -> repo.phoneDelete(root.uri, phoneDir.value, names) }
        ?: Result.failure(IllegalStateException(strings.pickFolderFirst))
} else {
    // Each name is joined onto the current PC path, so the repository gets full paths in the same
    // order as names.
    repo.pcDelete(names.map { FsPaths.join(pcPath.value, it) })
}
