/*
 * Wraps ArchivedScreen for the chat UI. It reads the current RepoState and turns each callback
 * into repository calls and screen switches through the shared screenState. Opening a session also
 * returns to GptScreen.Chat, so the chat view shows the chosen session.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.lormenia.chat.data.RepoState
import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.screens.ArchivedScreen

class ChatGptArchivedContent(
    private val screenState: MutableState<GptScreen>,
    private val repoStateHolder: State<RepoState>,
    private val viewModel: AppViewModel,
) {
    @Composable
    fun Content() {
        val repoState = repoStateHolder.value
        ArchivedScreen(
            repoState = repoState,
            onBack = { screenState.value = GptScreen.Chat },
            onOpenSession = { session ->
                viewModel.repository.openSession(session)
                screenState.value = GptScreen.Chat
            },
            onUnarchive = { file ->
                viewModel.repository.archive(file, false)
                viewModel.repository.loadSessions()
                viewModel.repository.loadProjects()
            },
        )
    }
}
