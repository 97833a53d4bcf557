/*
 * Shows the file manager on the view model's file state. Going back sets the shared screen state
 * to Chat.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.screens.FileManagerScreen

/**
 * Файловый менеджер ChatGPT UI.
 */
class ChatGptFilesContent(
    private val viewModel: AppViewModel,
    private val screen: MutableState<GptScreen>
) {
    @Composable
    fun Content() {
        FileManagerScreen(
            state = viewModel.files,
            onBack = { screen.value = GptScreen.Chat }
        )
    }
}
