/*
 * Chooses how to paste by comparing the tab the clipboard was filled from with the current tab.
 * Some cases fail before the repository is ever called. Phone to phone and PC to PC copy or move
 * within one side, honouring the cut flag. PC to phone downloads and every other combination
 * uploads, and in both of these cut is not passed.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.FileManagerRepository
import com.lormenia.chat.data.FsPaths
import com.lormenia.chat.data.FsRoot
import com.lormenia.chat.ui.Strings

/** Resolves the paste operation result for the current clipboard and tab. */
internal suspend fun pasteResult(
    clip: FsClipboard,
    phoneRoot: FsRoot?,
    strings: Strings,
    repo: FileManagerRepository,
    tab: MutableState<Int>,
    phoneDir: MutableState<List<String>>,
    pcPath: MutableState<String>,
    roots: MutableState<List<FsRoot>>,
): Result<Any?> = when {
    clip.tab == 0 && tab.value == 0 -> {
        val root = phoneRoot
        when {
            root == null -> Result.failure(IllegalStateException(strings.pickFolderFirst))
            // Source and target must lie in the same picked phone tree, so clipboard contents from
            // another tree fail here.
            clip.rootUri != root.uri -> Result.failure(
                java.io.IOException("Kopiering mellom ulike telefonmapper st\u00f8ttes ikke enn\u00e5"),
            )
            else -> repo.phoneCopyMove(
                rootUri = root.uri,
                fromDir = clip.dir,
                names = clip.entries.map { it.name },
                toDir = phoneDir.value,
                cut = clip.cut,
            )
        }
    }

    clip.tab == 1 && tab.value == 1 -> {
        // Exact string comparison, so pasting back into the source folder fails, while other
        // spellings of that folder pass.
        if (clip.pcDir == pcPath.value) {
            Result.failure(java.io.IOException("Kilde og m\u00e5l er samme mappe"))
        } else {
            // Entries with a relative path, such as search hits, are resolved through it, and the
            // rest fall back to their name.
            repo.pcCopyMove(
                from = clip.entries.map { FsPaths.join(clip.pcDir, it.relative.ifBlank { it.name }) },
                toDir = pcPath.value,
                cut = clip.cut,
            )
        }
    }

    clip.tab == 1 && tab.value == 0 -> {
        val root = phoneRoot
        when {
            root == null -> Result.failure(IllegalStateException(strings.pickFolderFirst))
            else -> repo.downloadEntries(
                pcDir = clip.pcDir,
                entries = clip.entries,
                treeLabel = root.label,
                treeUri = root.uri,
                phoneDir = phoneDir.value,
            )
        }
    }

    else -> {
        // The tree is looked up by the clipboard's URI rather than by the current root. The paste
        // fails if that tree is no longer among the known roots.
        val root = roots.value.firstOrNull { it.uri == clip.rootUri }
        when {
            root == null -> Result.failure(java.io.IOException("Telefonmappen finnes ikke"))
            else -> repo.uploadEntries(
                treeUri = clip.rootUri,
                treeLabel = root.label,
                phoneDir = clip.dir,
                entries = clip.entries,
                pcDir = pcPath.value,
            )
        }
    }
}
