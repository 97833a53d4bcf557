/*
 * Creates a folder on whichever side the tab state picks: tab 0 targets the current phone
 * directory under the picked root, and any other tab value targets the current PC path. The
 * outcome comes back as a Result.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.FileManagerRepository
import com.lormenia.chat.data.FsPaths
import com.lormenia.chat.data.FsRoot
import com.lormenia.chat.ui.Strings

/** Create folder [clean] on the active tab's side. */
internal suspend fun createFolderResult(
    phoneRoot: FsRoot?,
    strings: Strings,
    repo: FileManagerRepository,
    clean: String,
    tab: MutableState<Int>,
    phoneDir: MutableState<List<String>>,
    pcPath: MutableState<String>,
): Result<Unit> = if (tab.value == 0) {
    // If no phone root has been picked, the let yields null and the elvis turns it into a failure
    // carrying the pickFolderFirst text, so the repository is never called.
    phoneRoot?.let { root -> repo.phoneMkdir(root.uri, phoneDir.value, clean) }
        ?: Result.failure(IllegalStateException(strings.pickFolderFirst))
} else {
    // The new folder's full PC path is built by joining the name onto the current PC path.
    repo.pcMkdir(FsPaths.join(pcPath.value, clean))
}
