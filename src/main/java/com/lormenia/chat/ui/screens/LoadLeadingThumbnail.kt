package com.lormenia.chat.ui.screens

import android.graphics.Bitmap
import com.lormenia.chat.data.FileManagerRepository
import com.lormenia.chat.data.FsEntry
import com.lormenia.chat.data.FsPaths

/**
 * Resolve the leading-icon thumbnail bitmap for [entry]. Phone tab
 * resolves the child URI under the tree URI; the other tab uses the
 * PC path. Returns null when the phone child URI can't be resolved.
 */
internal suspend fun loadLeadingThumbnail(
    tab: Int,
    repo: FileManagerRepository,
    pcPath: String,
    entry: FsEntry,
    treeUri: String,
    phoneDir: List<String>,
): Bitmap? {
    return if (tab == 0) {
        // If the child URI lookup fails, this returns null and no thumbnail is shown, instead of
        // throwing.
        @Suppress("TooGenericExceptionCaught")
        val uri = runCatching { repo.phoneChildUri(treeUri, phoneDir, entry.name) }.getOrNull()
            ?: return null
        // 96 is the requested size on both tabs, so keep the two calls equal.
        repo.phoneThumbnail(uri, 96)
    } else {
        repo.pcThumbnail(FsPaths.join(pcPath, entry.name), 96)
    }
}
