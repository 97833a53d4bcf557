/*
 * Opens a folder entry by passing its path and all the shared state holders unchanged to
 * openFolder.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState

import com.lormenia.chat.data.FolderInfo
import com.lormenia.chat.data.FolderListing

private suspend fun loadFolder(
    dir: FolderInfo,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    onList: suspend (String?) -> FolderListing,
    listing: MutableState<FolderListing?>,
    current: MutableState<String?>,
) {
    // Only dir.path is used; the other fields of dir are ignored.
    openFolder(loading, error, onList, listing, current, dir.path)
}
