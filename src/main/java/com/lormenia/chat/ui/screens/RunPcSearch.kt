/*
 * Runs a PC file search under the current PC path for the current query and writes the outcome
 * into shared state. On success it stores the listing; on failure it stores a friendly error
 * message.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.FileManagerRepository
import com.lormenia.chat.data.FsListing

/** Search PC files under [pcPath] for [query]. */
internal suspend fun runPcSearch(
    repo: FileManagerRepository,
    searchBusy: MutableState<Boolean>,
    searchError: MutableState<String>,
    pcPath: MutableState<String>,
    query: MutableState<String>,
    pcSearch: MutableState<FsListing?>,
) {
    // The busy flag is raised and any old error cleared before the suspending call. The flag is
    // lowered before the result is applied.
    searchBusy.value = true
    searchError.value = ""
    val res = repo.searchPc(pcPath.value, query.value)
    searchBusy.value = false
    // On failure, pcSearch keeps its previous listing and only the error text changes.
    res.onSuccess { pcSearch.value = it }.onFailure { searchError.value = repo.friendlyError(it) }
}
