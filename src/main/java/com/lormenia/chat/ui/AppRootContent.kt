/*
 * Draws the app's root content in Compose: either the pairing screen or one screen picked by the
 * shared screenState. Every screen's callbacks are wired here to the view model, its repository,
 * its settings object and several host-owned mutable states. Navigation works only by writing
 * screenState.value; the when block reads it, so the next recomposition shows the new screen.
 * Rename and delete targets, the project history path and the trash list are handed back to the
 * caller through MutableState fields. Trash loading and deletion run as coroutines in the given
 * scope, and a snackbar host is laid over whatever screen is shown.
 */
package com.lormenia.chat.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lormenia.chat.data.AppSettings
import com.lormenia.chat.data.RepoState
import com.lormenia.chat.data.SessionSummary
import com.lormenia.chat.data.TrashItem
import com.lormenia.chat.data.VoiceCallState
import com.lormenia.chat.ui.components.Attachment
import com.lormenia.chat.ui.screens.ArchivedScreen
import com.lormenia.chat.ui.screens.ChatScreen
import com.lormenia.chat.ui.screens.ChatsScreen
import com.lormenia.chat.ui.screens.CleanupScreen
import com.lormenia.chat.ui.screens.FileManagerScreen
import com.lormenia.chat.ui.screens.GitScreen
import com.lormenia.chat.ui.screens.GotifyScreen
import com.lormenia.chat.ui.screens.PairingScreen
import com.lormenia.chat.ui.screens.PcManagerScreen
import com.lormenia.chat.ui.screens.ProjectHistoryScreen
import com.lormenia.chat.ui.screens.SettingsScreen
import com.lormenia.chat.ui.screens.TasksScreen
import com.lormenia.chat.ui.screens.TerminalScreen
import com.lormenia.chat.ui.screens.TrashScreen
import com.lormenia.chat.ui.screens.VoiceCallScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the callbacks and state holders for one composition of the root; the class itself is not
 * composable, and only invoke must run inside composition. Several MutableState fields are shared
 * with the caller, which can read and write them too.
 */
internal class AppRootContent(
    private val onScan: () -> Unit,
    private val skipPairingState: MutableState<Boolean>,
    private val screenState: MutableState<Screen>,
    private val viewModel: AppViewModel,
    private val speechText: String,
    private val onSpeechConsumed: () -> Unit,
    private val onPickPhoto: () -> Unit,
    private val onPickCamera: () -> Unit,
    private val onPickFile: () -> Unit,
    private val onVoice: () -> Unit,
    private val openVoiceCall: () -> Unit,
    private val snackbar: SnackbarHostState,
    private val settingsState: State<AppSettings>,
    private val repoState: State<RepoState>,
    private val renameTargetState: MutableState<SessionSummary?>,
    private val deleteTargetState: MutableState<SessionSummary?>,
    private val attachmentsState: State<List<Attachment>>,
    private val projectHistoryPathState: MutableState<String>,
    private val scope: CoroutineScope,
    private val trashItemsState: MutableState<List<TrashItem>>,
    private val voiceCallState: State<VoiceCallState>,
) {
    /**
     * Reads settingsState.value on every access, so settings used in composition are tracked, and
     * settings used in lambdas are read when the lambda runs.
     */
    private val settings: AppSettings get() = settingsState.value
    /**
     * Also reread on every access: a lambda such as the Chat screen's onRename reads
     * state.sessionFile when the user acts, not the value from when the screen was composed.
     */
    private val state: RepoState get() = repoState.value

    /**
     * Declared as an operator, so the caller can compose an instance by calling it like a
     * function.
     */
    @Composable
    operator fun invoke() {
        // A Box is used so the SnackbarHost, composed after the screen, is stacked above it and
        // can be aligned to the bottom by itself.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Pairing is shown only while the app is unpaired and the user has not skipped. Once
            // settings.paired becomes true, or onSkip sets the skip flag, recomposition falls
            // through to the screen switch. Skipping also sets Screen.Chats so that the chat list
            // shows next.
            if (!settings.paired && !skipPairingState.value) {
                PairingScreen(
                    connecting = state.connecting,
                    errorText = state.error,
                    onScan = onScan,
                    onConnect = { server, token -> viewModel.pair(server, token) },
                    onDismissError = { viewModel.clearError() },
                    onMessage = { viewModel.toast(it) },
                    onSkip = {
                        skipPairingState.value = true
                        screenState.value = Screen.Chats
                    },
                )
            } else {
                // Each branch moves to another screen by assigning screenState.value. Back targets
                // differ: most screens return to Chat, Chat returns to Chats and Gotify returns to
                // Settings.
                when (screenState.value) {
                    // Opening or starting a chat calls the repository first and then switches to
                    // Chat. Rename and delete only record the chosen session in the shared target
                    // states; nothing in this class reads those states back. Refresh reloads
                    // sessions, then projects, then reconnects, in that order.
                    Screen.Chats -> ChatsScreen(
                        state = state,
                        onOpen = { viewModel.repository.openSession(it); screenState.value = Screen.Chat },
                        onNewChat = { viewModel.repository.newChat(it); screenState.value = Screen.Chat },
                        onRename = { renameTargetState.value = it },
                        onArchive = { session, archived -> viewModel.repository.archive(session.file, archived) },
                        onDelete = { deleteTargetState.value = it },
                        onSettings = { screenState.value = Screen.Settings },
                        onFiles = { screenState.value = Screen.Files },
                        onPcs = { screenState.value = Screen.Pcs },
                        onTasks = { screenState.value = Screen.Tasks },
                        onTerminal = { screenState.value = Screen.Terminal },
                        onGit = { screenState.value = Screen.Git },
                        onRefresh = { viewModel.repository.loadSessions(); viewModel.repository.loadProjects(); viewModel.repository.connect() },
                        onShowMessage = viewModel::toast,
                    )
                    // Back from the file manager leads to the Chat screen, not to the chat list it
                    // may have been opened from.
                    Screen.Files -> FileManagerScreen(viewModel.files, { screenState.value = Screen.Chat })
                    Screen.Pcs -> PcManagerScreen(viewModel, { screenState.value = Screen.Chat }, onScan)
                    // Opening a task's history loads the session by its file path and then
                    // switches to Chat to show it.
                    Screen.Tasks -> TasksScreen(
                        manager = viewModel,
                        onBack = { screenState.value = Screen.Chat },
                        onOpenHistory = {
                            viewModel.repository.openSessionByFile(it)
                            screenState.value = Screen.Chat
                        },
                    )
                    Screen.Terminal -> TerminalScreen(viewModel, { screenState.value = Screen.Chat })
                    Screen.Git -> GitScreen(viewModel, { screenState.value = Screen.Chat })
                    Screen.Gotify -> GotifyScreen(viewModel, { screenState.value = Screen.Settings })
                    // showThinking is true when the setting is on or when the activity detail
                    // level is exactly 1; for example, level 2 with showThinking off gives false.
                    // onAttachmentsChange clears the view model's list and re-adds every item in
                    // order, so an empty list leaves no attachments. Steering uses the same send
                    // call with mode "followUp". Archive and delete do nothing while sessionFile
                    // is blank. lanIpOfActivePc receives the active PC's name, or "PC" when there
                    // is no active PC. Rotating sets the Chat screen before opening the active
                    // bridge session. Opening project history stores the cwd before navigating,
                    // because the ProjectHistory branch reads it from that state.
                    Screen.Chat -> ChatScreen(
                        state = state,
                        attachments = attachmentsState.value,
                        onAttachmentsChange = { list ->
                            // Keep the view model's attachments in sync with the composer
                            viewModel.clearAttachments()
                            list.forEach { viewModel.addAttachment(it) }
                        },
                        showThinking = settings.showThinking || settings.activityDetailLevel == 1,
                        pendingSpeech = speechText,
                        onSpeechConsumed = onSpeechConsumed,
                        onBack = { screenState.value = Screen.Chats },
                        onSend = { text, images, files -> viewModel.repository.send(text, images, files) },
                        onSteer = { text, images, files -> viewModel.repository.send(text, images, files, mode = "followUp") },
                        onAbort = { viewModel.repository.stop() },
                        onRegenerate = { id -> viewModel.repository.regenerate(id) },
                        onEditResend = { id, text -> viewModel.repository.editAndResend(id, text) },
                        onAnswerChoice = { request, choice, extension, multiSelected -> viewModel.repository.answer(request, choice, extension, multiSelected) },
                        onAnswerAsk = { request, answers -> viewModel.repository.answer(request, answers = answers) },
                        onModel = { model -> viewModel.repository.setModel(model) },
                        onRename = { name -> viewModel.repository.rename(state.sessionFile, name) },
                        onArchive = { if (state.sessionFile.isNotBlank()) viewModel.repository.archive(state.sessionFile, true) },
                        onDelete = { if (state.sessionFile.isNotBlank()) viewModel.repository.delete(state.sessionFile) },
                        onNewSession = { viewModel.repository.newChat(state.cwd) },
                        onSettings = { screenState.value = Screen.Settings },
                        onFiles = { screenState.value = Screen.Files },
                        onPcs = { screenState.value = Screen.Pcs },
                        onTasks = { screenState.value = Screen.Tasks },
                        onTerminal = { screenState.value = Screen.Terminal },
                        onGit = { screenState.value = Screen.Git },
                        showResourceMonitor = settings.resourceMonitorEnabled,
                        onRefreshResources = { viewModel.repository.loadResources() },
                        // Fork and branch tools share the resource monitor setting
                        showForkBranches = settings.resourceMonitorEnabled,
                        onExportLastN = { n -> viewModel.repository.exportLastNChats(n) },
                        showPinnedFeature = settings.pinMessagesEnabled,
                        onTogglePin = { id -> viewModel.repository.togglePinMessage(id) },
                        onAddNote = { _ -> },
                        onRotateSession = {
                            screenState.value = Screen.Chat
                            viewModel.repository.openActiveBridgeSession()
                        },
                        onOpenCleanup = { screenState.value = Screen.Cleanup },
                        lanIpOfActivePc = viewModel.activePc()?.name ?: "PC",
                        onWakePc = { viewModel.wakeActivePc() },
                        animatedActiveIndicator = settings.animatedActiveIndicator,
                        onOpenProjectHistory = { cwd -> projectHistoryPathState.value = cwd; screenState.value = Screen.ProjectHistory },
                        onReconnect = { viewModel.repository.connect() },
                        onReloadModels = { viewModel.reloadModels() },
                        onClearTerminal = { viewModel.clearTerminal() },
                        onRunTerminal = { command -> viewModel.repository.runTerminal(command) },
                        attachmentOnAddImage = onPickPhoto,
                        attachmentOnAddCamera = onPickCamera,
                        attachmentOnAddFile = onPickFile,
                        attachmentOnVoice = onVoice,
                        onOpenVoiceCall = openVoiceCall,
                        onMessage = { viewModel.toast(it) },
                        onOpenSession = { session -> viewModel.repository.openSession(session); screenState.value = Screen.Chat },
                        onRenameSession = { renameTargetState.value = it },
                        onArchiveSession = { session, archived -> viewModel.repository.archive(session.file, archived) },
                        onDeleteSession = { deleteTargetState.value = it },
                        onNewChatIn = { cwd -> viewModel.repository.newChat(cwd); screenState.value = Screen.Chat },
                        onSaveFavorite = { viewModel.toggleFavorite(it) },
                        isFavorite = { viewModel.isFavorite(it) },
                    )
                    // Most save callbacks are method references to viewModel.settings, so each
                    // settings section is passed straight to its apply method. Disconnecting
                    // returns to the chat list rather than to Chat.
                    Screen.Settings -> SettingsScreen(
                        state = state,
                        settings = settings,
                        onBack = { screenState.value = Screen.Chat },
                        onSaveConnection = viewModel.settings::applyConnection,
                        onSaveBehavior = viewModel.settings::applyBehavior,
                        onSaveVoice = viewModel.settings::applyVoice,
                        onSaveInterface = viewModel.settings::applyInterface,
                        onSaveGestures = viewModel.settings::applyGestures,
                        onSaveGlobal = viewModel.settings::applyGlobal,
                        onSaveCustomTheme = viewModel.settings::applyCustomTheme,
                        onSaveComposerButtons = viewModel.settings::applyComposerButtons,
                        onModel = { viewModel.repository.setModel(it) },
                        onTestConnections = { viewModel.testConnection() },
                        onDisconnect = { viewModel.disconnect(); screenState.value = Screen.Chats },
                        onScan = onScan,
                        onDiagnostics = { onResult -> viewModel.diagnostics(onResult) },
                        onSetApprovalMode = { viewModel.setApprovalMode(it) },
                        onSetSttEngine = { viewModel.setSttEngine(it) },
                        onSetTtsEngine = { viewModel.setTtsEngine(it) },
                        onSetTtsVoice = { engineId, voiceId -> viewModel.setTtsVoice(engineId, voiceId) },
                        onInstallVoiceAsset = { kind, engineId -> viewModel.installVoiceEngine(kind, engineId) },
                        onVoiceSpeed = { viewModel.settings.setVoiceSpeed(it) },
                        onVoiceBargeIn = { viewModel.settings.setVoiceBargeIn(it) },
                        onVoiceAutoListen = { viewModel.settings.setVoiceAutoListen(it) },
                        onVoiceTestTts = { viewModel.toast("Stemmetest enn\u00c3\u0192\u00c6\u2019\u00c3\u201a\u00c2\u00a5 ikke tilknyttet til TTS-motor") },
                        onVoiceRefreshVoices = { viewModel.loadVoiceEngines() },
                        onSaveGotify = { enabled, url, token -> viewModel.saveGotifyConfig(enabled, url, token) },
                        onTestGotify = { viewModel.testGotify() },
                        onOpenGotify = { screenState.value = Screen.Gotify },
                        onResourceMonitorEnabledChange = { viewModel.settings.setResourceMonitorEnabled(it) },
                        onPinMessagesEnabledChange = { viewModel.settings.setPinMessagesEnabled(it) },
                        onSaveWol = { viewModel.settings.setWolServiceUrl(it) },
                        onActivityDetailLevel = { viewModel.settings.setActivityDetailLevel(it) },
                    )
                    // The cwd comes from projectHistoryPathState, which the Chat screen's
                    // onOpenProjectHistory sets. The effect lambda reads the path when it runs, so
                    // it loads history for the path that is current at that moment.
                    Screen.ProjectHistory -> ProjectHistoryScreen(
                        cwd = projectHistoryPathState.value,
                        state = state,
                        onBack = { screenState.value = Screen.Chat },
                        onOpenSession = { session -> viewModel.repository.openSession(session); screenState.value = Screen.Chat },
                        effect = { viewModel.repository.loadProjectHistory(projectHistoryPathState.value) },
                    )
                    // Bulk archive and delete handle the files one at a time in list order, then
                    // reload sessions and projects once; an empty list still triggers the reload.
                    // onShowTrash starts the trash load and switches to Trash at once, so Trash
                    // first shows the previous trashItemsState until the load assigns new items.
                    // If the load fails, the list is left as it was and a toast shows the
                    // exception message or a fallback text.
                    Screen.Cleanup -> CleanupScreen(
                        state = state,
                        onBack = { screenState.value = Screen.Chat },
                        onOpen = { session -> viewModel.repository.openSession(session); screenState.value = Screen.Chat },
                        onArchiveFiles = { files -> files.forEach { f -> viewModel.repository.archive(f, true) }; viewModel.repository.loadSessions(); viewModel.repository.loadProjects() },
                        onDeleteFiles = { files -> files.forEach { f -> viewModel.repository.delete(f) }; viewModel.repository.loadSessions(); viewModel.repository.loadProjects() },
                        onShowArchived = { screenState.value = Screen.Archived },
                        onShowTrash = { scope.launch { try { trashItemsState.value = viewModel.repository.loadTrash().items } catch (e: Exception) { viewModel.toast(e.message ?: "Kunne ikke laste papirkurv") } }; screenState.value = Screen.Trash },
                    )
                    // Unarchiving passes archived = false, then reloads sessions and projects so
                    // the archived list and the main list reflect the change.
                    Screen.Archived -> ArchivedScreen(
                        state = state,
                        onBack = { screenState.value = Screen.Chat },
                        onOpen = { session -> viewModel.repository.openSession(session); screenState.value = Screen.Chat },
                        onUnarchive = { file -> viewModel.repository.archive(file, false); viewModel.repository.loadSessions(); viewModel.repository.loadProjects() },
                    )
                    // Shows trashItemsState, which the Cleanup screen's onShowTrash and the delete
                    // handler below fill in. The list is not loaded here.
                    Screen.Trash -> TrashScreen(
                        items = trashItemsState.value,
                        onBack = { screenState.value = Screen.Chat },
                        onDelete = { itemId ->
                            scope.launch {
                                // Both repository calls and the list update share one try block.
                                // If the delete fails, the reload and the success toast are
                                // skipped. If the reload fails after a delete succeeds, the old
                                // list stays on screen and the error toast is shown.
                                try {
                                    viewModel.repository.deleteTrashItem(itemId)
                                    // The list is refetched after deleting instead of removing the
                                    // item locally, so the screen shows the repository's own trash
                                    // contents.
                                    val resp = viewModel.repository.loadTrash()
                                    trashItemsState.value = resp.items
                                    viewModel.toast("Slettet fra papirkurv")
                                } catch (e: Exception) {
                                    viewModel.toast(e.message ?: "Kunne ikke slette fra papirkurv")
                                }
                            }
                        },
                        onRestore = { _ -> },
                    )
                    // The voice screen reads both repoState and voiceCallState, so changes to the
                    // call or to the session recompose it. Choice and ask answers go to the same
                    // repository answer calls that the Chat screen uses.
                    Screen.Voice -> VoiceCallScreen(
                        state = state,
                        voiceState = voiceCallState.value,
                        onStart = { viewModel.startVoiceCall() },
                        onStop = { viewModel.stopVoiceCall() },
                        onHandsFreeChange = { viewModel.setVoiceHandsFree(it) },
                        onMuteChange = { viewModel.setVoiceMuted(it) },
                        onBargeIn = { viewModel.interruptVoiceTurn() },
                        onAnswerChoice = { request, choiceId, extension, multiSelected -> viewModel.repository.answer(request, choiceId, extension, multiSelected) },
                        onAnswerAsk = { request, answers -> viewModel.repository.answer(request, answers = answers) },
                        onBack = { viewModel.stopVoiceCall(); screenState.value = Screen.Chat },
                    )
                }
            }
            // Composed after the whole if/else, so snackbars appear over the pairing screen and
            // every other screen, centred at the bottom with 12dp padding on the left, right and
            // bottom.
            SnackbarHost(
                snackbar,
                modifier = Modifier.align(Alignment.BottomCenter).padding(start = 12.dp, end = 12.dp, bottom = 12.dp),
            )
        }
    }
}
