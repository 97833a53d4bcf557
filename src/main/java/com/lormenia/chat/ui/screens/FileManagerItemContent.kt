/*
 * Renders one row of the file list by binding the entry at a given index to FileRow. The class
 * holds all shared screen state, so the LazyColumn item only has to supply its scope and index.
 * FileRow gets plain values read from that state (selection, tab, current phone folder and PC
 * path), so the row recomposes when any of them changes. A tap calls fileRowClick and hands it the
 * MutableState holders themselves rather than their values. A long press calls fileRowLongPress
 * with the haptics and the selection.
 */
package com.lormenia.chat.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import com.lormenia.chat.data.FileManagerRepository
import com.lormenia.chat.data.FsEntry
import com.lormenia.chat.data.FsListing
import com.lormenia.chat.data.FsRoot
import com.lormenia.chat.ui.Strings

/** LazyColumn item content for the file list. */
internal class FileManagerItemContent(
    private val items: List<FsEntry>,
    private val repo: FileManagerRepository,
    private val phoneRoot: FsRoot?,
    private val selected: MutableState<Set<String>>,
    private val pcSearch: MutableState<FsListing?>,
    private val tab: MutableState<Int>,
    private val phoneDir: MutableState<List<String>>,
    private val pcPath: MutableState<String>,
    private val context: Context,
    private val strings: Strings,
    private val searchError: MutableState<String>,
    private val query: MutableState<String>,
    private val previewTarget: MutableState<PreviewTarget?>,
    private val toast: MutableState<String?>,
    private val pendingTransfer: MutableState<List<FsEntry>?>,
    private val rootsOpen: MutableState<Boolean>,
    private val phonePickerOpen: MutableState<Boolean>,
    private val haptics: HapticFeedback,
){
    /**
     * Because this is an operator, an instance can be called like an item lambda, for example
     * content(this, i).
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        with(scope) {
            // The index must come from the same list that sized the LazyColumn, or this throws
            // IndexOutOfBoundsException.
            val entry = items[i]
            // Selection is keyed by name, so entries that share a name are selected together. A
            // row counts as indexed only while a PC search result is shown and the entry has a
            // relative path. With no phone root picked, the root URI is passed as an empty string.
            FileRow(
                entry = entry,
                selected = entry.name in selected.value,
                indexed = pcSearch.value != null && entry.relative.isNotBlank(),
                repo = repo,
                tabIndex = tab.value,
                phoneRootUri = phoneRoot?.uri ?: "",
                phoneDir = phoneDir.value,
                pcPath = pcPath.value,
                onClick = {
                    fileRowClick(
                        entry = entry,
                        selected = selected,
                        phoneRoot = phoneRoot,
                        repo = repo,
                        context = context,
                        strings = strings,
                        pcSearch = pcSearch,
                        searchError = searchError,
                        query = query,
                        tab = tab,
                        phoneDir = phoneDir,
                        pcPath = pcPath,
                        previewTarget = previewTarget,
                        toast = toast,
                        pendingTransfer = pendingTransfer,
                        rootsOpen = rootsOpen,
                        phonePickerOpen = phonePickerOpen,
                    )
                },
                onLongClick = { fileRowLongPress(haptics, entry, selected) },
            )
        }
    }
}
