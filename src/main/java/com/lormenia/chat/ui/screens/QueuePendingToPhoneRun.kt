/*
 * Downloads PC entries into one phone folder, one request per entry. Results go to refs the caller
 * owns: queued adds each success's count, and failure holds the error that stops the loop. Entries
 * after a failure are skipped, and the earlier ones stay queued.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.FileManagerRepository
import com.lormenia.chat.data.FsEntry
import com.lormenia.chat.data.FsListing
import com.lormenia.chat.data.FsPaths
import kotlin.jvm.internal.Ref

/** Queues pending-transfer entries from the PC to the phone one at a time. */
internal suspend fun queuePendingToPhoneRun(
    entries: List<FsEntry>,
    repo: FileManagerRepository,
    label: String,
    rootUri: String,
    dir: List<String>,
    pcSearch: MutableState<FsListing?>,
    pcPath: MutableState<String>,
    queued: Ref.IntRef,
    failure: Ref.ObjectRef<Throwable?>,
) {
    for (entry in entries) {
        val path = pcPathFor(pcSearch, pcPath, entry)
        val sourceDir = FsPaths.parent(path)
        // The entry is renamed to the last part of its resolved path, so the download works
        // relative to that file's own parent folder. Its dir flag, size and mtime are kept.
        val single = FsEntry(FsPaths.fileName(path), entry.dir, entry.size, entry.mtime)
        val result = repo.downloadEntries(sourceDir, listOf(single), label, rootUri, dir)
        if (result.isSuccess) queued.element += result.getOrThrow()
        val error = result.exceptionOrNull()
        if (error != null) {
            failure.element = error
            break
        }
    }
}
