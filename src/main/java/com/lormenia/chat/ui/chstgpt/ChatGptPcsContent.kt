/*
 * Shows the PC manager for the view model. Going back sets the shared screen state to Chat, and
 * scan requests go to the onScan callback from the constructor.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.screens.PcManagerScreen

/**
 * Экран ПК ChatGPT UI.
 */
class ChatGptPcsContent(
    private val viewModel: AppViewModel,
    private val screen: MutableState<GptScreen>,
    private val onScan: () -> Unit
) {
    @Composable
    fun Content() {
        // onScan is wrapped in a lambda, so it is called only when a scan is requested.
        PcManagerScreen(
            viewModel = viewModel,
            onBack = { screen.value = GptScreen.Chat },
            onScan = { onScan() }
        )
    }
}
