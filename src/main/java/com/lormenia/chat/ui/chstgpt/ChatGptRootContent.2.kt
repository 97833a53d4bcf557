package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Surface
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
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
 * Holds State and MutableState holders rather than plain values, so the reads of .value inside
 * invoke happen during composition and recompose this tree when any of them changes.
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
     * Being an operator, an instance can be called like a composable function, as content().
     */
    @Composable
    operator fun invoke() {
        Surface(modifier = androidx.compose.ui.Modifier.fillMaxSize(), color = LocalChatGptColors.current.background) {
            Box(modifier = androidx.compose.ui.Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // The pairing check comes first, so screen is ignored until the device is paired
                // or pairing was skipped.
                when {
                    !settingsState.value.paired && !skipPairing.value -> {
                        // onPaired sets skipPairing as well as screen, so this host is left at
                        // once, even before settingsState reports paired. The callback is
                        // remembered on the two holders so recompositions pass the same lambda.
                        GptPairingHost(
                            connecting = repoState.value.connecting,
                            error = repoState.value.error,
                            strings = strings,
                            settings = settingsState.value,
                            onScan = onScan,
                            onPair = { url, token -> viewModel.pair(url, token) },
                            onClearError = { viewModel.clearError() },
                            onToast = viewModel::toast,
                            onPaired = remember(skipPairing, screen) {
                                { skipPairing.value = true; screen.value = GptScreen.Chat }
                            },
                        )
                    }
                    else -> when (screen.value) {
                        // Only Chat is wrapped in the navigation drawer; every other screen
                        // replaces it entirely.
                        GptScreen.Chat -> ModalNavigationDrawer(
                            drawerContent = {
                                ChatGptRootDrawerContent(
                                    viewModel = viewModel,
                                    onCloseDrawer = closeDrawer,
                                    screen = screen,
                                    repoState = repoState,
                                    settingsState = settingsState,
                                    pcProfiles = pcProfiles,
                                    activePcId = activePcId,
                                    favorites = favorites,
                                    renameTarget = renameTarget,
                                    deleteTarget = deleteTarget,
                                )
                            },
                            drawerState = drawerState,
                            gesturesEnabled = drawerState.isOpen,
                        ) {
                            // gesturesEnabled follows drawerState.isOpen, so a swipe cannot open
                            // the drawer; it opens only through openDrawer, and once open it can
                            // be swiped or tapped shut.
                            ChatGptRootMainContent(
                                viewModel = viewModel,
                                openDrawer = openDrawer,
                                screen = screen,
                                onPickPhoto = onPickPhoto,
                                onPickCamera = onPickCamera,
                                onPickFile = onPickFile,
                                onVoice = onVoice,
                                repoState = repoState,
                                attachments = attachments,
                                settingsState = settingsState,
                            )
                        }
                        // Every screen other than Chat goes through LegacyHost with the current
                        // settings.
                        GptScreen.Files -> LegacyHost(settingsState.value) { ChatGptRootFiles(viewModel = viewModel, screen = screen) }
                        GptScreen.Pcs -> LegacyHost(settingsState.value) { ChatGptRootPcs(viewModel = viewModel, screen = screen, onScan = onScan) }
                        GptScreen.Tasks -> LegacyHost(settingsState.value) { ChatGptRootTasks(viewModel = viewModel, screen = screen) }
                        GptScreen.Terminal -> LegacyHost(settingsState.value) { ChatGptRootTerminal(viewModel = viewModel, screen = screen) }
                        GptScreen.Git -> LegacyHost(settingsState.value) { ChatGptRootGit(viewModel = viewModel, screen = screen) }
                        GptScreen.ProjectHistory -> LegacyHost(settingsState.value) {
                            ChatGptRootProjectHistory(screen, projectHistoryPath, repoState, viewModel, this)
                        }
                        GptScreen.Cleanup -> LegacyHost(settingsState.value) {
                            ChatGptRootCleanup(screen, repoState, viewModel, scope, trashItems)
                        }
                        GptScreen.Archived -> LegacyHost(settingsState.value) { ChatGptRootArchived(screen, repoState, viewModel) }
                        GptScreen.Trash -> LegacyHost(settingsState.value) { ChatGptRootTrash(screen, trashItems, scope, viewModel) }
                        GptScreen.Settings -> LegacyHost(settingsState.value) { ChatGptRootSettings(screen, viewModel, onScan, repoState, settingsState) }
                    }
                }
                // Declared after the screen content inside the Box, so the snackbar is drawn above
                // whichever screen is showing, including pairing, at the bottom centre with a 12
                // dp inset.
                SnackbarHost(
                    hostState = snackbar,
                    modifier = androidx.compose.ui.Modifier.align(Alignment.BottomCenter)
                        .padding(start = 12.dp, end = 12.dp, bottom = 12.dp),
                )
            }
        }
    }
}
