/*
 * Builds the chat screen from the current repository, attachment and settings state, and routes
 * each screen callback to the view model or its repository. Navigation goes through the shared
 * screen state: starting a new chat, opening the active session and returning to chat set Chat,
 * while the settings and PC actions switch to those screens. The photo, camera, file and voice
 * callbacks pass through unchanged from the constructor. The State values are read inside Content,
 * so the screen recomposes when any of them changes.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState

import com.lormenia.chat.data.AppSettings
import com.lormenia.chat.data.RepoState
import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.components.Attachment

/**
 * Экран чата ChatGPT UI.
 *
 * Сборка ChatGptChatScreen с реактивным состоянием из репозитория.
 */
class ChatGptChatContent(
    private val viewModel: AppViewModel,
    private val onOpenDrawer: () -> Unit,
    private val screen: MutableState<GptScreen>,
    private val onPickPhoto: () -> Unit,
    private val onPickCamera: () -> Unit,
    private val onPickFile: () -> Unit,
    private val onVoiceInput: () -> Unit,
    private val repoState: State<RepoState>,
    private val attachmentsState: State<List<Attachment>>,
    private val settingsState: State<AppSettings>
) {
    @Composable
    fun Content() {
        // Хост из адреса активного ПК; если его нет — имя ПК, затем "PC"
        val host = viewModel.activePc()?.baseUrl?.let { baseUrl ->
            baseUrl.substringAfter("//").substringBefore("/").substringBefore(":")
                .takeIf { it.isNotBlank() } ?: viewModel.activePc()?.name
        }
        // The screen stays awake when showThinking is on or activityDetailLevel equals 1. A queued
        // message uses the same send call as a normal send, with "followUp" as the extra argument.
        // A new chat starts in the current state's cwd and then shows the chat screen. Opening the
        // active session switches the screen first and then asks the repository for it. Speech is
        // collected as state here, and consumeSpeech is handed over so the screen can mark it
        // used.
        ChatGptChatScreen(
            state = repoState.value,
            attachments = attachmentsState.value,
            keepScreenOnDuringChat = settingsState.value.showThinking || settingsState.value.activityDetailLevel == 1,
            pcName = host ?: viewModel.activePc()?.name ?: "PC",
            onAttachmentsChange = { list ->
                viewModel.clearAttachments()
                for (attachment in list) {
                    // The view model's list is cleared and rebuilt in the order given, so
                    // afterwards it matches the screen's list exactly. An empty list simply clears
                    // it.
                    viewModel.addAttachment(attachment)
                }
            },
            onOpenDrawer = onOpenDrawer,
            onSend = { text, ai, uris -> viewModel.repository.send(text, ai, uris) },
            onQueue = { text, ai, uris -> viewModel.repository.send(text, ai, uris, "followUp") },
            onStop = { viewModel.repository.stop() },
            onRegenerate = { id -> viewModel.repository.regenerate(id) },
            onEditResend = { id, text -> viewModel.repository.editAndResend(id, text) },
            onAnswer = { req, text, allow, always -> viewModel.repository.answer(req, text, allow, always) },
            onAnswers = { req, choices -> viewModel.repository.answer(req, answers = choices) },
            onModel = { model -> viewModel.repository.setModel(model) },
            onNewChat = { viewModel.repository.newChat(repoState.value.cwd); screen.value = GptScreen.Chat },
            onOpenSettings = { screen.value = GptScreen.Settings },
            onOpenPcs = { screen.value = GptScreen.Pcs },
            onOpenActive = { screen.value = GptScreen.Chat; viewModel.repository.openActiveBridgeSession() },
            onReloadModels = { viewModel.reloadModels() },
            onTogglePin = { key -> viewModel.repository.togglePinMessage(key) },
            onPickPhoto = onPickPhoto,
            onPickCamera = onPickCamera,
            onPickFile = onPickFile,
            onVoice = onVoiceInput,
            onToast = { s -> viewModel.toast(s) },
            speech = viewModel.speech.collectAsState().value,
            onSpeechConsumed = viewModel::consumeSpeech,
        )
    }
}
