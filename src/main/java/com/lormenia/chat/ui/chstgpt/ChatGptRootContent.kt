/*
 * Builds the app's root screen. If the device is not paired and pairing has not been skipped, it
 * shows the pairing host. Otherwise it shows the content for the current GptScreen, and a snackbar
 * host is always drawn on top. ChatGptRootContent holds the state holders and callbacks its caller
 * supplies and reads them only when invoked during composition. Navigation works by writing
 * screen.value, which recomposes the dispatch in invoke. The drawer helper turns drawer events
 * into repository calls or screen changes. Rename and delete requests only set renameTarget or
 * deleteTarget, so whatever watches those holders acts on them.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.lormenia.chat.data.AppSettings
import com.lormenia.chat.data.PcProfile
import com.lormenia.chat.data.RepoState
import com.lormenia.chat.data.SessionSummary
import com.lormenia.chat.data.TrashItem
import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.components.Attachment
import kotlinx.coroutines.CoroutineScope

/**
 * Unwraps the caller's State holders and connects ChatGptDrawer's callbacks. New chat and open
 * session first call the repository and then set screen to Chat, so the drawer's choice appears in
 * the chat view. Project actions, archiving, favorites and PC switching go straight to the
 * repository or view model and leave the screen unchanged. The screen-changing lambdas are
 * remembered on screen, so recompositions pass the same instances unless the holder changes. The
 * rename and delete lambdas are remembered without a key.
 */
@Composable
internal fun ChatGptRootDrawerContent(
    viewModel: AppViewModel,
    closeDrawer: () -> Unit,
    screen: MutableState<GptScreen>,
    repoState: State<RepoState>,
    settingsState: State<AppSettings>,
    pcProfilesState: State<List<PcProfile>>,
    activePcIdState: State<String>,
    favoritesState: State<Set<String>>,
    renameTarget: MutableState<SessionSummary?>,
    deleteTarget: MutableState<SessionSummary?>
) {
    // Reading through these delegates inside this composable subscribes it to each holder, so any
    // change recomposes the drawer with fresh values.
    val state by repoState
    val settings by settingsState
    val files = viewModel.files
    val pcProfiles by pcProfilesState
    val activePcId by activePcIdState
    val favorites by favoritesState
    ChatGptDrawer(
        state = state,
        settings = settings,
        files = files,
        pcProfiles = pcProfiles,
        activePcId = activePcId,
        favorites = favorites,
        onCloseDrawer = closeDrawer,
        onNewChat = { cwd ->
            viewModel.repository.newChat(cwd)
            screen.value = GptScreen.Chat
        },
        onCreateProject = { name, path -> viewModel.repository.createProject(name, path) },
        onHideProject = { id -> viewModel.repository.hideProject(id) },
        onUnhideProject = { id -> viewModel.repository.unhideProject(id) },
        onRenameProject = { id, name -> viewModel.repository.renameProject(id, name) },
        onDeleteProject = { id, deleteFiles -> viewModel.repository.deleteProject(id, deleteFiles) },
        onOpenSession = {
            viewModel.repository.openSession(it)
            screen.value = GptScreen.Chat
        },
        onRenameSession = remember { { renameTarget.value = it } },
        onArchiveSession = { session, archived -> viewModel.repository.archive(session.file, archived) },
        onDeleteSession = remember { { deleteTarget.value = it } },
        onToggleFavorite = { viewModel.toggleFavorite(it) },
        onSwitchPc = { id -> viewModel.switchPc(id) },
        onOpenPcs = remember(screen) { { screen.value = GptScreen.Pcs } },
        onOpenSettings = remember(screen) { { screen.value = GptScreen.Settings } },
        onOpenFiles = remember(screen) { { screen.value = GptScreen.Files } },
        onOpenAutomation = remember(screen) { { screen.value = GptScreen.Tasks } },
        onOpenTerminal = remember(screen) { { screen.value = GptScreen.Terminal } },
        onOpenGit = remember(screen) { { screen.value = GptScreen.Git } },
        onOpenCleanup = remember(screen) { { screen.value = GptScreen.Cleanup } },
        onOpenArchived = remember(screen) { { screen.value = GptScreen.Archived } }
    )
}

/**
 * Takes no state of its own: every MutableState, State, scope and callback belongs to the caller
 * and is only passed through to the pairing host, drawer and screen contents. Several screens
 * share a holder, such as screen, trashItems or projectHistoryPath, so a write made by one is seen
 * by the others.
 */
internal class ChatGptRootContent(
    private val strings: Strings,
    private val onScan: () -> Unit,
    private val skipPairing: MutableState<Boolean>,
    private val screen: MutableState<GptScreen>,
    private val drawerState: DrawerState,
    private val snackbar: SnackbarHostState,
    private val settingsState: State<AppSettings>,
    private val repoState: State<RepoState>,
    private val viewModel: AppViewModel,
    private val closeDrawer: () -> Unit,
    private val pcProfiles: State<List<PcProfile>>,
    private val activePcId: State<String>,
    private val favorites: State<Set<String>>,
    private val renameTarget: MutableState<SessionSummary?>,
    private val deleteTarget: MutableState<SessionSummary?>,
    private val openDrawer: () -> Unit,
    private val onPickPhoto: () -> Unit,
    private val onPickCamera: () -> Unit,
    private val onPickFile: () -> Unit,
    private val onVoice: () -> Unit,
    private val attachments: State<List<Attachment>>,
    private val projectHistoryPath: MutableState<String>,
    private val scope: CoroutineScope,
    private val trashItems: MutableState<List<TrashItem>>,
) {
    /**
     * As an operator, invoke lets an instance be called like a function, as content(), from a
     * composable context.
     */
    @Composable
    operator fun invoke() {
        Surface(modifier = androidx.compose.ui.Modifier.fillMaxSize(), color = LocalChatGptColors.current.background) {
            Box(modifier = androidx.compose.ui.Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                when {
                    // Both flags must be false for the pairing host to show. For example,
                    // paired=false with skipPairing=true goes to the screen dispatch, as does
                    // paired=true with any skipPairing.
                    !settingsState.value.paired && !skipPairing.value -> {
                        // onGoToMain sets skipPairing as well as screen, so this host is left at
                        // once, even before settingsState reports paired. The callback is
                        // remembered on the two holders so recompositions pass the same lambda.
                        GptPairingHost(
                            connecting = repoState.value.connecting,
                            error = repoState.value.error,
                            strings = strings,
                            settings = settingsState.value,
                            onScan = onScan,
                            onPair = { url, token -> viewModel.pair(url, token).orEmpty() },
                            onClearError = { viewModel.clearError() },
                            onToast = viewModel::toast,
                            onGoToMain = remember(skipPairing, screen) {
                                { skipPairing.value = true; screen.value = GptScreen.Chat }
                            },
                        )
                    }
                    else -> when (screen.value) {
                        // Only the Chat screen has the navigation drawer. Gestures are enabled
                        // only while the drawer is open, so a swipe can close it but not open it;
                        // opening goes through openDrawer.
                        GptScreen.Chat -> ModalNavigationDrawer(
                            drawerContent = {
                                ChatGptRootDrawerContent(
                                    viewModel = viewModel,
                                    closeDrawer = closeDrawer,
                                    screen = screen,
                                    repoState = repoState,
                                    settingsState = settingsState,
                                    pcProfilesState = pcProfiles,
                                    activePcIdState = activePcId,
                                    favoritesState = favorites,
                                    renameTarget = renameTarget,
                                    deleteTarget = deleteTarget,
                                )
                            },
                            drawerState = drawerState,
                            gesturesEnabled = drawerState.isOpen,
                        ) {
                            // Receives the same repoState, settingsState and attachments holders
                            // as the rest of the tree, so the chat view reads live values instead
                            // of snapshots taken here.
                            ChatGptChatContent(
                                viewModel = viewModel,
                                onOpenDrawer = openDrawer,
                                screen = screen,
                                onPickPhoto = onPickPhoto,
                                onPickCamera = onPickCamera,
                                onPickFile = onPickFile,
                                onVoiceInput = onVoice,
                                repoState = repoState,
                                attachmentsState = attachments,
                                settingsState = settingsState,
                            ).Content()
                        }
                        // Every screen other than Chat is wrapped in LegacyHost with the current
                        // settings value and gets the screen holder so it can navigate by writing
                        // to it.
                        GptScreen.Files -> LegacyHost(settingsState.value) { ChatGptFilesContent(viewModel = viewModel, screen = screen).Content() }
                        GptScreen.Pcs -> LegacyHost(settingsState.value) { ChatGptPcsContent(viewModel = viewModel, screen = screen, onScan = onScan).Content() }
                        GptScreen.Tasks -> LegacyHost(settingsState.value) { ChatGptTasksContent(viewModel = viewModel, screen = screen).Content() }
                        GptScreen.Terminal -> LegacyHost(settingsState.value) { ChatGptTerminalContent(viewModel = viewModel, screenState = screen).Content() }
                        GptScreen.Git -> LegacyHost(settingsState.value) { ChatGptGitContent(viewModel = viewModel, screenState = screen).Content() }
                        GptScreen.ProjectHistory -> LegacyHost(settingsState.value) {
                            // Along with screen, repoState and the view model, this gets the
                            // shared projectHistoryPath holder and the receiver of the LegacyHost
                            // lambda.
                            ChatGptProjectHistoryContent(screen, projectHistoryPath, repoState, viewModel, this).Content()
                        }
                        GptScreen.Cleanup -> LegacyHost(settingsState.value) {
                            // Cleanup and Trash share the same trashItems holder and coroutine
                            // scope, so a list that one screen changes is what the other screen
                            // shows.
                            ChatGptCleanupContent(screen, repoState, viewModel, scope, trashItems).Content()
                        }
                        GptScreen.Archived -> LegacyHost(settingsState.value) { ChatGptArchivedContent(screen, repoState, viewModel).Content() }
                        // Receives the same trashItems and scope as Cleanup, in a different
                        // argument order.
                        GptScreen.Trash -> LegacyHost(settingsState.value) { ChatGptRootTrashContent(screen, trashItems, scope, viewModel).Content() }
                        // This screen is drawn by calling its invoke operator instead of a
                        // Content() method, and it gets both onScan and settingsState.
                        GptScreen.Settings -> LegacyHost(settingsState.value) { ChatGptSettingsContent(screen, viewModel, onScan, repoState, settingsState)() }
                    }
                }
                // Declared after the when inside the Box, so it draws above whichever screen is
                // showing. It is anchored bottom-center with 12dp of padding on the sides and
                // bottom, and it shows messages from the caller's SnackbarHostState.
                SnackbarHost(
                    hostState = snackbar,
                    modifier = androidx.compose.ui.Modifier.align(Alignment.BottomCenter)
                        .padding(start = 12.dp, end = 12.dp, bottom = 12.dp),
                )
            }
        }
    }
}
