/*
 * Wraps GitScreen, passing the view model through and setting screenState back to GptScreen.Chat
 * when the user backs out.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.screens.GitScreen

class ChatGptGitContent(
    private val viewModel: AppViewModel,
    private val screenState: MutableState<GptScreen>,
) {
    @Composable
    fun Content() {
        GitScreen(
            viewModel = viewModel,
            onBack = { screenState.value = GptScreen.Chat },
        )
    }
}
