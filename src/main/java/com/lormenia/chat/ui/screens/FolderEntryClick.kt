/*
 * Turns a click on a folder entry into a coroutine launch, calling loadFolder with the clicked
 * folder and the shared state holders so the click returns at once.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState

import com.lormenia.chat.data.FolderInfo
import com.lormenia.chat.data.FolderListing

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class FolderEntryClick(
    private val scope: CoroutineScope,
    private val dir: FolderInfo,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val onList: suspend (String?) -> FolderListing,
    private val listing: MutableState<FolderListing?>,
    private val current: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Each click launches its own coroutine; nothing here cancels or skips an earlier load.
        scope.launch {
            loadFolder(dir, loading, error, onList, listing, current)
        }
    }
}
