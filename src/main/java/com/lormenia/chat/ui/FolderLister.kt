/*
 * Lists folders under a path via the bridge, yielding null on failure.
 */
package com.lormenia.chat.ui

import androidx.compose.foundation.layout.BoxScope
import com.lormenia.chat.data.FolderListing

private class FolderLister(
    private val boxScope: BoxScope,
    private val viewModel: AppViewModel,
) : suspend (String?) -> FolderListing? {
    override suspend fun invoke(path: String?): FolderListing? {
        // A null path is sent as an empty string.
        val listing = runCatching { viewModel.repository.bridge.folders(path.orEmpty()) }.getOrNull()
        return listing
    }
}
