/*
 * Handles a tap on one file-system entry. When anything is selected, the tap adds or removes the
 * entry's name in the selection set. Otherwise it passes the repository, context, strings, every
 * captured state holder and the entry on to openEntry. Selection is keyed by entry name, so
 * entries sharing a name share one selection slot.
 */
package com.lormenia.chat.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.FileManagerRepository
import com.lormenia.chat.data.FsEntry
import com.lormenia.chat.data.FsListing
import com.lormenia.chat.data.FsRoot
import com.lormenia.chat.ui.Strings

internal class EntryClickAction(
    private val entry: FsEntry,
    private val selectedState: MutableState<Set<String>>,
    private val phoneRoot: FsRoot?,
    private val repo: FileManagerRepository,
    private val context: Context,
    private val strings: Strings,
    private val pcSearchState: MutableState<FsListing?>,
    private val searchErrorState: MutableState<String>,
    private val queryState: MutableState<String>,
    private val tabState: MutableState<Int>,
    private val phoneDirState: MutableState<List<String>>,
    private val pcPathState: MutableState<String>,
    private val previewTargetState: MutableState<PreviewTarget?>,
    private val toastState: MutableState<String?>,
    private val pendingTransferState: MutableState<List<FsEntry>?>,
    private val rootsOpenState: MutableState<Boolean>,
    private val phonePickerOpenState: MutableState<Boolean>
) {
    operator fun invoke() {
        // While a selection is active, a tap toggles the entry instead of opening it
        if (selectedState.value.isNotEmpty()) {
            // Builds a new set instead of mutating the old one, so the state write is a real
            // change Compose can observe. For example, tapping b while {a, b} is selected leaves
            // {a}. Emptying the set makes the next tap open entries again.
            selectedState.value =
                if (selectedState.value.contains(entry.name)) selectedState.value - entry.name else selectedState.value + entry.name
        } else {
            // phoneRoot may be null and is forwarded unchanged; the argument order must match
            // openEntry's parameter list.
            openEntry(
                phoneRoot, repo, context, strings,
                selectedState, pcSearchState, searchErrorState, queryState, tabState, phoneDirState,
                pcPathState, previewTargetState, toastState, pendingTransferState, rootsOpenState, phonePickerOpenState,
                entry
            )
        }
    }
}
