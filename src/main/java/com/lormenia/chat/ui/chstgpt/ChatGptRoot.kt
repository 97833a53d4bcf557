/*
 * Turns the view model's flows into Compose state, keeps screen, pairing-skip and dialog targets
 * as local state, and passes those state holders into ChatGptRootProviders inside ChatGptTheme.
 * Around that tree, side effects poll live status while Chat is shown, show notices and toasts as
 * snackbars, post a notification when a streamed reply ends, and route the back gesture.
 * GptPairingHost and LegacyHost wrap other screens in OmpTheme or a dark ChatGptTheme.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Surface
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lormenia.chat.data.AppSettings
import com.lormenia.chat.data.SessionSummary
import com.lormenia.chat.data.TrashItem
import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.OmpTheme
import com.lormenia.chat.util.Notifier
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Top-level router for the ChatGPT-style interface.
 */
@Composable
fun ChatGptRoot(
    viewModel: AppViewModel,
    speech: String?,
    onSpeechConsumed: () -> Unit,
    onScan: () -> Unit,
    onPickPhoto: () -> Unit,
    onPickCamera: () -> Unit,
    onPickFile: () -> Unit,
    onVoice: () -> Unit,
) {
    // Each flow's State holder is passed to the providers as is, while the `by` delegates give
    // this function the current values.
    val settingsState = viewModel.settingsState.collectAsStateWithLifecycle()
    val settings by settingsState
    val stateHolder = viewModel.state.collectAsStateWithLifecycle()
    val state by stateHolder
    val attachments = viewModel.attachments.collectAsStateWithLifecycle()
    val toast by viewModel.toast.collectAsStateWithLifecycle()
    val profiles = viewModel.pcProfileList.collectAsStateWithLifecycle()
    val activePcId = viewModel.activePcId.collectAsStateWithLifecycle()
    val favorites = viewModel.favoriteSessions.collectAsStateWithLifecycle()
    // Strings is rebuilt only when the language setting changes.
    val strings = remember(settings.language) { Strings(settings.language) }
    val context = LocalContext.current
    val snackbars = remember { SnackbarHostState() }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()

    // rememberSaveable keeps the screen and pairing-skip flag across activity recreation; the
    // rename and delete targets use plain remember, so an open dialog does not survive it.
    val screenState = rememberSaveable { mutableStateOf(GptScreen.Chat) }
    var screen by screenState
    val skipPairingState = rememberSaveable { mutableStateOf(false) }
    var skipPairing by skipPairingState
    val renamingState = remember { mutableStateOf<SessionSummary?>(null) }
    val renaming by renamingState
    val deletingState = remember { mutableStateOf<SessionSummary?>(null) }
    val deleting by deletingState
    var searchQuery by remember { mutableStateOf("") }
    val trashItems = remember { mutableStateOf<List<TrashItem>>(emptyList()) }
    val projectHistoryPath = remember { mutableStateOf("") }

    // Once settings report paired, the skip flag goes back to false, so an earlier skip does not
    // carry over.
    LaunchedEffect(settings.paired) {
        if (settings.paired) skipPairing = false
    }

    val openDrawer: () -> Unit = { scope.launch { drawerState.open() } }
    val closeDrawer: () -> Unit = { scope.launch { drawerState.close() } }

    // While the Chat screen is visible, keep refreshing the live status.
    LaunchedEffect(screen, state.connected, state.streaming, state.sessionFile) {
        // Any change to a key cancels the running loop and starts a new one, so leaving Chat stops
        // polling, and a new loop refreshes at once before its first wait.
        if (screen != GptScreen.Chat) return@LaunchedEffect
        while (true) {
            viewModel.repository.refreshLiveStatus()
            // Poll faster while a reply is streaming.
            delay(if (state.streaming) 2_500L else 5_000L)
        }
    }

    ChatGptTheme(settings.theme, settings.fontScale) {
        ChatGptRootProviders(
            strings = strings,
            onScan = onScan,
            skipPairing = skipPairingState,
            screen = screenState,
            drawerState = drawerState,
            snackbar = snackbars,
            settings = settingsState,
            state = stateHolder,
            viewModel = viewModel,
            closeDrawer = closeDrawer,
            pcProfiles = profiles,
            activePcId = activePcId,
            favorites = favorites,
            renameTarget = renamingState,
            deleteTarget = deletingState,
            openDrawer = openDrawer,
            onPickPhoto = onPickPhoto,
            onPickCamera = onPickCamera,
            onPickFile = onPickFile,
            onVoice = onVoice,
            attachments = attachments,
            projectHistoryPath = projectHistoryPath,
            scope = scope,
            trashItems = trashItems,
        )
    }

    // Back is taken over only when the drawer is open or another screen is shown; the drawer
    // closes first, and only with it closed does back return to Chat.
    BackHandler(enabled = screen != GptScreen.Chat || drawerState.isOpen) {
        when {
            drawerState.isOpen -> scope.launch { drawerState.close() }
            else -> screen = GptScreen.Chat
        }
    }

    // Keyed by notice id, so a new notice with the same text still shows; showSnackbar suspends
    // until the snackbar is gone, and only then is the notice dismissed in the repository.
    LaunchedEffect(state.notice?.id) {
        val notice = state.notice
        if (notice != null) {
            snackbars.showSnackbar(notice.text)
            viewModel.repository.dismissNotice()
        }
    }
    // The toast is consumed only after its snackbar has been shown and dismissed.
    LaunchedEffect(toast) {
        toast?.let {
            snackbars.showSnackbar(it)
            viewModel.consumeToast()
        }
    }

    // Holds the streaming value from the previous run, so a notification fires only on a change
    // from streaming to not streaming, not on every new message that reruns the effect.
    var wasStreaming by remember { mutableStateOf(false) }
    LaunchedEffect(state.streaming, state.messages.size) {
        if (wasStreaming && !state.streaming && settings.notifications) {
            // Uses the last assistant message with non-blank text, cut to 140 characters; a blank
            // chat title falls back to the app name.
            state.messages.lastOrNull { it.isAssistant }?.takeIf { it.text.isNotBlank() }
                ?.let { Notifier.notify(context, state.title.ifBlank { strings.appName }, it.text.take(140)) }
        }
        wasStreaming = state.streaming
    }

    // Clear pending speech input when leaving the Chat screen.
    LaunchedEffect(screen) {
        // Pending speech input is discarded whenever any screen other than Chat is shown.
        if (screen != GptScreen.Chat) viewModel.consumeSpeech()
    }

    // Rename/delete dialogs get their own themed host.
    if (renaming != null || deleting != null) {
        // OmpTheme sits inside ChatGptTheme with the bitmap backdrop off, so the dialogs get both
        // themes.
        ChatGptTheme(settings.theme, settings.fontScale) {
            OmpTheme(settings.theme, false, settings.fontScale) {
                RootDialogs(strings, renamingState, viewModel, deletingState)
            }
        }
    }
}

/** Pairing host with the given strings provided. */
@Composable
internal fun GptPairingHost(
    connecting: Boolean,
    error: String,
    strings: Strings,
    settings: AppSettings,
    onScan: () -> Unit,
    onPair: (relay: String, code: String) -> String,
    onClearError: () -> Unit,
    onToast: (String) -> Unit,
    onGoToMain: () -> Unit,
) = OmpTheme(settings.theme, bitmapBackdrop = false, fontScale = settings.fontScale) {
    // PairingScreen reads its text from LocalStrings; clearing the error is wired to its retry
    // action and toasts to its message callback.
    CompositionLocalProvider(
        LocalStrings provides strings,
    ) {
        com.lormenia.chat.ui.screens.PairingScreen(
            connecting = connecting,
            error = error,
            onScan = onScan,
            onPair = onPair,
            onRetry = onClearError,
            onMessage = onToast,
            onHome = onGoToMain,
        )
    }
}

/**
 * Renders content on a full-screen surface with the ChatGPT background. These screens draw with
 * the fixed dark VariantColors, so they keep the dark palette whatever the theme says.
 */
@Composable
internal fun LegacyHost(settings: AppSettings, content: @Composable () -> Unit) {
    // The theme name is fixed to "dark", so only the font scale follows settings.
    ChatGptTheme("dark", settings.fontScale) {
        Surface(modifier = Modifier.fillMaxSize(), color = LocalChatGptColors.current.background) {
            content()
        }
    }
}
