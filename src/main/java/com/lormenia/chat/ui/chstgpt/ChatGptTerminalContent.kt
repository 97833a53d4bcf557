/*
 * Wraps TerminalScreen, passing the view model through; its back action sets the shared
 * screenState to GptScreen.Chat.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.screens.TerminalScreen

class ChatGptTerminalContent(
    private val viewModel: AppViewModel,
    private val screenState: MutableState<GptScreen>,
) {
    @Composable
    fun Content() {
        TerminalScreen(
            viewModel = viewModel,
            onBack = { screenState.value = GptScreen.Chat },
        )
    }
}
