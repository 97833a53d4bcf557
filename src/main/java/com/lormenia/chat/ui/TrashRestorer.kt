package com.lormenia.chat.ui

import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.TrashItem
import kotlinx.coroutines.CoroutineScope

/**
 * Restores one trashed file, then refreshes sessions, projects and the trash list.
 */
private class TrashRestorer(
    private val viewModel: AppViewModel,
    private val file: String,
    private val trashItems: MutableState<List<TrashItem>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A failed restore is ignored; the lists are reloaded either way.
        runCatching { viewModel.repository.bridge.restoreTrash(file) }
        viewModel.repository.loadSessions()
        viewModel.repository.loadProjects()
        // Reached only if both reloads return normally; a failed trash fetch keeps the list.
        val result: List<TrashItem>? = runCatching { viewModel.repository.bridge.trash() }.getOrNull()
        trashItems.value = result ?: trashItems.value
    }
}
