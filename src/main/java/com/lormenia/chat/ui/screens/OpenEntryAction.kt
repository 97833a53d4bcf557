/*
 * Turns a row tap into a no-argument function object. The class stores one entry plus the screen's
 * shared state holders, and when invoked it passes all of them to openEntry. openEntry receives
 * the MutableState holders themselves, so anything it writes (selection, search results, paths,
 * preview target, toast, pending transfer, open dialogs) is seen by every other reader of those
 * holders. phoneRoot, repo, context and strings are fixed when the object is built, so later
 * changes to them are not seen by an existing instance.
 */
package com.lormenia.chat.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.FileManagerRepository
import com.lormenia.chat.data.FsEntry
import com.lormenia.chat.data.FsListing
import com.lormenia.chat.data.FsRoot
import com.lormenia.chat.ui.Strings

/**
 * Tapping a row: hands [entry] to openEntry together with the screen state.
 */
private class OpenEntryAction(
    private val entry: FsEntry,
    private val phoneRoot: FsRoot?,
    private val repo: FileManagerRepository,
    private val context: Context,
    private val strings: Strings,
    private val selected: MutableState<Set<String>>,
    private val pcSearch: MutableState<FsListing?>,
    private val searchError: MutableState<String>,
    private val query: MutableState<String>,
    private val tab: MutableState<Int>,
    private val phoneDir: MutableState<List<String>>,
    private val pcPath: MutableState<String>,
    private val previewTarget: MutableState<PreviewTarget?>,
    private val toast: MutableState<String?>,
    private val pendingTransfer: MutableState<List<FsEntry>?>,
    private val rootsOpen: MutableState<Boolean>,
    private val phonePickerOpen: MutableState<Boolean>,
) : () -> Unit {
    /**
     * The argument order must match openEntry's parameter list, with entry last. Neighbours such
     * as searchError and query, or rootsOpen and phonePickerOpen, share a type, so swapping them
     * would still compile.
     */
    override fun invoke() = openEntry(
        phoneRoot, repo, context, strings, selected, pcSearch, searchError, query, tab, phoneDir,
        pcPath, previewTarget, toast, pendingTransfer, rootsOpen, phonePickerOpen, entry
    )
}
