/*
 * Feeds CleanupScreen from the shared RepoState and maps its actions onto the repository, the
 * shared screenState and a trash list the caller owns. Bulk archive and delete act on each file in
 * turn, then reload sessions and projects once. Opening the archived view only switches
 * screenState. Opening the trash also starts a background fetch into trashItems on the given scope
 * before switching.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.lormenia.chat.data.RepoState
import com.lormenia.chat.data.TrashItem
import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.screens.CleanupScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChatGptCleanupContent(
    private val screenState: MutableState<GptScreen>,
    private val repoStateHolder: State<RepoState>,
    private val viewModel: AppViewModel,
    private val scope: CoroutineScope,
    private val trashItems: androidx.compose.runtime.MutableState<List<TrashItem>>,
) {
    @Composable
    fun Content() {
        val repoState = repoStateHolder.value
        CleanupScreen(
            repoState = repoState,
            onBack = { screenState.value = GptScreen.Chat },
            onOpenSession = { session ->
                viewModel.repository.openSession(session)
                screenState.value = GptScreen.Chat
            },
            onArchiveSelected = { files -> files.forEach { viewModel.repository.archive(it, true) }; viewModel.repository.loadSessions(); viewModel.repository.loadProjects() },
            onDeleteSelected = { files -> files.forEach { viewModel.repository.delete(it) }; viewModel.repository.loadSessions(); viewModel.repository.loadProjects() },
            onOpenArchived = { screenState.value = GptScreen.Archived },
            onOpenTrash = {
                scope.launch(Dispatchers.IO) {
                    // The fetch is launched without waiting, so the Trash screen opens at once and
                    // may briefly show the previous list; a failed fetch sets it empty and says why.
                    trashItems.value = runCatching { viewModel.repository.bridge.trash() }
                        .onFailure { viewModel.toast(it.message ?: "Kunne ikke laste papirkurv") }.getOrNull() ?: emptyList()
                }
                screenState.value = GptScreen.Trash
            },
        )
    }
}
