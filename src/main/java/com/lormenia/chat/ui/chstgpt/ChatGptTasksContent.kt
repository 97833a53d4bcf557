/*
 * Shows the task list. Going back sets the shared screen state to Chat.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.screens.TasksScreen

/**
 * Экран задач ChatGPT UI.
 */
class ChatGptTasksContent(
    private val viewModel: AppViewModel,
    private val screen: MutableState<GptScreen>
) {
    @Composable
    fun Content() {
        // When a session is chosen, the repository opens it by its file first, and only then does
        // the screen switch to Chat, so the chat shows that session.
        TasksScreen(
            viewModel = viewModel,
            onBack = { screen.value = GptScreen.Chat },
            onOpenSession = { session ->
                viewModel.repository.openSessionByFile(session)
                screen.value = GptScreen.Chat
            }
        )
    }
}
