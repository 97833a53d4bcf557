package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState

import com.lormenia.chat.data.FolderListing

private suspend fun loadParentFolder(
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    onList: suspend (String?) -> FolderListing,
    listing: MutableState<FolderListing?>,
    current: MutableState<String?>,
) {
    // Falls back to the current path when the listing has no parent.
    val parentPath =
        listing.value?.parent ?: current.value
    // With no parent, this reloads the current folder; if both are null, openFolder receives null.
    openFolder(loading, error, onList, listing, current, parentPath)
}
