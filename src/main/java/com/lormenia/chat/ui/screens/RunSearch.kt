/*
 * Follows the same busy-flag and error-text flow as the plain PC search. It also tells the user
 * through the toast state when a successful search finds nothing.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.FileManagerRepository
import com.lormenia.chat.data.FsListing
import com.lormenia.chat.ui.Strings

/**
 * Search PC files under [pcPath] for [query]; reports an empty result via [toast].
 */
internal suspend fun runSearch(
    repo: FileManagerRepository,
    searchBusy: MutableState<Boolean>,
    searchError: MutableState<String>,
    pcPath: MutableState<String>,
    query: MutableState<String>,
    strings: Strings,
    pcSearch: MutableState<FsListing?>,
    toast: MutableState<String?>,
) {
    searchBusy.value = true
    searchError.value = ""
    // pcPath and query are read once, here, so edits made while the search is suspended do not
    // change this request.
    val res = repo.searchPc(pcPath.value, query.value)
    searchBusy.value = false
    res.onSuccess {
        pcSearch.value = it
        // An empty listing is still stored in pcSearch, so the screen shows it. The searchNoHits
        // toast is added on top of that.
        if (it.entries.isEmpty()) {
            say(toast, strings.searchNoHits)
        }
    }.onFailure { searchError.value = repo.friendlyError(it) }
}
