package com.lormenia.chat.ui

import androidx.activity.compose.BackHandler
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lormenia.chat.data.SessionSummary
import com.lormenia.chat.data.TrashItem
import com.lormenia.chat.ui.theme.OmpTheme
import com.lormenia.chat.util.Notifier

/**
 * The app's root composition: the conversation with the top-level screens on top of it.
 */
@Composable
fun AppRoot(
    viewModel: AppViewModel,
    speechText: String?,
    onSpeechConsumed: () -> Unit,
    onScan: () -> Unit,
    onPickPhoto: () -> Unit,
    onPickCamera: () -> Unit,
    onPickFile: () -> Unit,
    onVoice: () -> Unit,
    onVoicePermission: (onResult: (Boolean) -> Unit) -> Unit,
) {
    val settings by viewModel.settingsState.collectAsStateWithLifecycle()
    val state by viewModel.state.collectAsStateWithLifecycle()
    val attachments by viewModel.attachments.collectAsStateWithLifecycle()
    val toast by viewModel.toast.collectAsStateWithLifecycle()
    val voiceLevel by viewModel.voiceState.collectAsStateWithLifecycle()

    val strings = remember(settings.language) { Strings(settings.language) }
    val context = LocalContext.current
    val snackbarHost = remember { SnackbarHostState() }

    // Top-level navigation.
    var screen by rememberSaveable { mutableStateOf(Screen.Chat) }
    // "Hopp over koblingen" (skip pairing). Reset automatically once paired.
    var skipPairing by rememberSaveable { mutableStateOf(false) }

    // These use plain remember, so an open dialog target is not restored after recreation, unlike
    // screen.
    val renameTarget = remember { mutableStateOf<SessionSummary?>(null) }
    val deleteTarget = remember { mutableStateOf<SessionSummary?>(null) }

    var draft by remember { mutableStateOf("") }
    var trash by remember { mutableStateOf<List<TrashItem>>(emptyList()) }
    val scope = rememberCoroutineScope()

    // Clear the skip flag once paired.
    LaunchedEffect(settings.paired) {
        if (settings.paired) skipPairing = false
    }

    // If the microphone permission is denied we never start the call — one place for the gate.
    val tryStartVoice: () -> Unit = {
        onVoicePermission { granted ->
            if (granted) {
                screen = Screen.Voice
                viewModel.startVoiceCall()
            } else {
                viewModel.toast(strings.talesamtaleMikrofon)
            }
        }
    }

    // A single SnackbarHost drives both the server notices and app toasts.
    OmpTheme(theme = settings.theme, dynamicColor = settings.dynamicColor, fontScale = settings.fontScale) {
        AppRootContent(
            strings, onScan, skipPairing, screen, viewModel, speechText, onSpeechConsumed, onPickPhoto,
            onPickCamera, onPickFile, onVoice, tryStartVoice, snackbarHost, settings, state,
            renameTarget, deleteTarget, attachments, draft, scope, trash, voiceLevel,
        )
    }

    // System-Back out of any top-level screen back to the conversation.
    BackHandler(enabled = screen != Screen.Chat) {
        // The voice call is stopped before leaving, so Back never leaves a call running.
        if (screen == Screen.Voice) viewModel.stopVoiceCall()
        screen = Screen.Chat
    }

    // Show server notices once each (new id → new snack, serialized by the host).
    LaunchedEffect(state.notice?.id) {
        // showSnackbar suspends until the snack is dismissed, so the notice is cleared only after
        // it has been shown. A newer id cancels this run before dismissNotice.
        state.notice?.let {
            snackbarHost.showSnackbar(it.text)
            viewModel.repository.dismissNotice()
        }
    }

    // Show app toasts once each.
    LaunchedEffect(toast) {
        // The toast is consumed only after it is shown. The same text cannot show again until the
        // state has gone back to null.
        val tt = toast ?: return@LaunchedEffect
        snackbarHost.showSnackbar(tt)
        viewModel.consumeToast()
    }

    // Fire a notification when a reply finishes, if notifications are enabled.
    val wasStreaming = remember { mutableStateOf(false) }
    // Keyed on message count too, so each new message re-runs this. It fires only on a
    // streaming-to-idle transition, and the previous value is stored after the check, so the first
    // run never notifies. For example, true then false with notifications on sends the last
    // assistant text, cut to 140 characters.
    LaunchedEffect(state.streaming, state.messages.size) {
        if (wasStreaming.value && !state.streaming && settings.notifications) {
            val last = state.messages.lastOrNull { it.isAssistant }
            if (last != null && last.text.isNotBlank()) {
                Notifier.notify(context, state.title.ifBlank { strings.appName }, last.text.take(140))
            }
        }
        wasStreaming.value = state.streaming
    }

    // Reset the speech inbox and end the voice call when leaving their screens.
    LaunchedEffect(screen) {
        // This also runs on first composition, so any call or speech left over is ended unless the
        // matching screen is already open.
        if (screen != Screen.Chats) viewModel.consumeSpeech()
        if (screen != Screen.Voice) viewModel.stopVoiceCall()
    }

    // Rename / delete confirmations for a session.
    if (renameTarget.value != null || deleteTarget.value != null) {
        // These dialogs sit outside the themed tree above, so the theme and strings are provided
        // again here.
        OmpTheme(theme = settings.theme, dynamicColor = settings.dynamicColor, fontScale = settings.fontScale) {
            CompositionLocalProvider(LocalStrings provides strings) {
                AppRootDialogs(renameTarget, viewModel, deleteTarget)()
            }
        }
    }
}
