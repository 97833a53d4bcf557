/*
 * Shows ProjectHistoryScreen for the project path held in projectHistoryPath, with sessions from
 * RepoState and further pages fetched on demand from the repository bridge. Opening a session
 * switches screenState back to Chat.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.lormenia.chat.data.RepoState
import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.screens.ProjectHistoryScreen

class ChatGptProjectHistoryContent(
    private val screenState: MutableState<GptScreen>,
    private val projectHistoryPath: androidx.compose.runtime.MutableState<String>,
    private val repoStateHolder: State<RepoState>,
    private val viewModel: AppViewModel,
    private val boxScope: BoxScope,
) {
    @Composable
    fun Content() {
        val path = projectHistoryPath.value
        val repoState = repoStateHolder.value
        ProjectHistoryScreen(
            projectPath = path,
            state = repoState,
            onBack = { screenState.value = GptScreen.Chat },
            onOpenSession = { session ->
                viewModel.repository.openSession(session)
                screenState.value = GptScreen.Chat
            },
            // Pages through the project's sessions; failures yield an empty page.
            onLoadPage = { skip ->
                runCatching {
                    // The path is read again when the call runs rather than taken from the
                    // captured path, and the page size is fixed at 20: skip 40 requests offset 40,
                    // limit 20.
                    viewModel.repository.bridge.sessions(projectHistoryPath.value, limit = 20, offset = skip)
                }.getOrNull() ?: emptyList()
            },
        )
    }
}
