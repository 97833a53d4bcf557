package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState

import com.lormenia.chat.data.FileManagerRepository
import com.lormenia.chat.data.FsPaths
import com.lormenia.chat.data.FsRoot
import com.lormenia.chat.ui.Strings

// Tab 0 renames inside the picked phone folder; any other tab renames on the PC.
internal suspend fun renameResult(
    phoneRoot: FsRoot?,
    strings: Strings,
    repo: FileManagerRepository,
    from: String,
    clean: String,
    tab: MutableState<Int>,
    phoneDir: MutableState<List<String>>,
    pcPath: MutableState<String>,
): Result<Unit> = if (tab.value == 0) {
    // A missing phone root fails with the pick-folder message; phoneDir is the folder path inside
    // that root.
    phoneRoot?.let { repo.phoneRename(it.uri, phoneDir.value, from, clean) }
        ?: Result.failure(IllegalStateException(strings.pickFolderFirst))
} else {
    // The new name joins onto the entry's own folder (a search hit's lies below pcPath), so the
    // entry keeps its folder.
    val p = FsPaths.join(pcPath.value, from)
    val n = FsPaths.join(FsPaths.parent(p), clean)
    repo.pcRename(p, n)
}
