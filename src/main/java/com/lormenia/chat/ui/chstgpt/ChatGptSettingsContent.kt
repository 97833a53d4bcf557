/*
 * Renders the settings screen as a composable function object. It reads the repository state and
 * app settings from the two State holders and passes them to SettingsScreen. Each callback goes to
 * the view model, its settings store or its repository. Navigation goes through the shared screen
 * state: going back or disconnecting sets it to GptScreen.Chat, so the caller that owns that state
 * decides what is shown next.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import com.lormenia.chat.data.AppSettings
import com.lormenia.chat.data.RepoState
import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.screens.SettingsScreen

/**
 * The settings screen content of ChatGptRoot.
 */
internal class ChatGptSettingsContent(
    private val screen: MutableState<GptScreen>,
    private val viewModel: AppViewModel,
    private val onScan: () -> Unit,
    private val repoState: State<RepoState>,
    private val settingsState: State<AppSettings>
) : @Composable () -> Unit {
    /**
     * Implementing the composable function type lets an instance be passed anywhere a composable
     * lambda is expected.
     */
    @Composable
    override fun invoke() {
        // Reading the States through delegation inside invoke subscribes this composition to them,
        // so a change to either State recomposes the screen with fresh values.
        val repo  by repoState
        val settings by settingsState
        // Bound references such as viewModel.settings::saveConnection capture their receiver when
        // built during composition, while the lambdas re-read viewModel.settings on each call.
        // onDisconnect runs viewModel.disconnect before switching back to the chat screen.
        // onVoiceTest only shows a toast.
        SettingsScreen(
            repo = repo,
            settings = settings,
            onBack = { screen.value = GptScreen.Chat },
            onSaveConnection = viewModel.settings::saveConnection,
            onModelSelected = { viewModel.repository.setModel(it) },
            onTestOllama = viewModel::testConnection,
            onDisconnect = { viewModel.disconnect(); screen.value = GptScreen.Chat },
            onScan = onScan,
            onDiagnostics = viewModel::diagnostics,
            onApprovalMode = viewModel::setApprovalMode,
            onSttEngine = viewModel::setSttEngine,
            onTtsEngine = viewModel::setTtsEngine,
            onTtsVoice = viewModel::setTtsVoice,
            onInstallVoiceEngine = viewModel::installVoiceEngine,
            onVoiceSpeed = { viewModel.settings.setVoiceSpeed(it) },
            onVoiceBargeIn = { viewModel.settings.setVoiceBargeIn(it) },
            onVoiceAutoListen = { viewModel.settings.setVoiceAutoListen(it) },
            onVoiceTest = { viewModel.toast("Stemmetest er ikke tilknyttet en TTS-motor") },
            onLoadVoiceEngines = viewModel::loadVoiceEngines,
            onSaveGotify = viewModel::saveGotifyConfig,
            onTestGotify = viewModel::testGotify,
            onRefreshStatus = { viewModel.repository.connect() },
            onResourceMonitor = { viewModel.settings.setResourceMonitorEnabled(it) },
            onPinMessages = { viewModel.settings.setPinMessagesEnabled(it) },
            onWolServiceUrl = { viewModel.settings.setWolServiceUrl(it) },
            onActivityDetailLevel = { viewModel.settings.setActivityDetailLevel(it) },
            onTheme = ThemeSetter(viewModel.settings),
            onDynamicColor = DynamicColorSetter(viewModel.settings),
            onFontScale = FontScaleSetter(viewModel.settings),
            onLanguage = LanguageSetter(viewModel.settings),
            onHaptics = HapticsSetter(viewModel.settings),
            onNotifications = NotificationsSetter(viewModel.settings),
            onShowThinking = ShowThinkingSetter(viewModel.settings),
            onSpeechLanguage = SpeechLanguageSetter(viewModel.settings),
        )
    }
}
