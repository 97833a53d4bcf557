/*
 * Renders one grid cell for a file entry: the element at the given index is cast to FsEntry and
 * passed to FileCell, along with whether its name is selected, the current tab, the phone root URI
 * and the current phone and PC paths. Click and long-press handling is built as EntryOpenAction
 * and EntryLongPressAction objects. These receive the shared MutableState holders, so they can
 * change the selection, tab, paths and dialog state that the rest of the screen reads.
 */
package com.lormenia.chat.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import com.lormenia.chat.data.FileManagerRepository
import com.lormenia.chat.data.FsEntry
import com.lormenia.chat.data.FsRoot
import com.lormenia.chat.ui.Strings

private class Items215Cell(
    private val items: List<@JvmSuppressWildcards Any?>,
    private val repo: FileManagerRepository,
    private val phoneRoot: FsRoot?,
    private val selected: MutableState<Set<String>>,
    private val tab: MutableState<Int>,
    private val phoneDir: MutableState<String>,
    private val pcPath: MutableState<String>,
    private val context: Context,
    private val strings: Strings,
    private val pcSearch: MutableState<Any?>,
    private val searchError: MutableState<Any?>,
    private val query: MutableState<Any?>,
    private val previewTarget: MutableState<Any?>,
    private val toast: MutableState<Any?>,
    private val pendingTransfer: MutableState<Any?>,
    private val rootsOpen: MutableState<Any?>,
    private val phonePickerOpen: MutableState<Any?>,
    private val haptics: HapticFeedback,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // The cast throws ClassCastException if the list holds anything other than FsEntry, so
        // items must contain only entries.
        val e: FsEntry =
            items[index] as com.lormenia.chat.data.FsEntry
        // Selection is matched by entry name, so two entries with the same name share one selected
        // state.
        val contains: Boolean = selected.value.contains(e.name)
        val repository: FileManagerRepository = repo
        val currentTab: Int = tab.value
        val uri: String? = phoneRoot?.uri
        FileCell(
            e,
            contains,
            repository,
            currentTab,
            uri ?: "",
            phoneDir.value,
            pcPath.value,
            EntryOpenAction(
                e,
                phoneRoot,
                repo,
                context,
                strings,
                selected,
                pcSearch,
                searchError,
                query,
                tab,
                phoneDir,
                pcPath,
                previewTarget,
                toast,
                pendingTransfer,
                rootsOpen,
                phonePickerOpen,
            ),
            EntryLongPressAction(
                haptics,
                e,
                selected,
            ),
        )
    }
}
