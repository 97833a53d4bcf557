package com.lormenia.chat.ui.chstgpt

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.lormenia.chat.data.AppSettings
import com.lormenia.chat.data.PcProfile
import com.lormenia.chat.data.RepoState
import com.lormenia.chat.data.SessionSummary
import com.lormenia.chat.ui.AppViewModel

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
    // Reading through `by` happens in this scope, so a change to any of these states recomposes
    // this function.
    val state by repoState
    val settings by settingsState
    // files is read directly rather than through State, so this read does not trigger
    // recomposition.
    val files = viewModel.files
    val pcProfiles by pcProfilesState
    val activePcId by activePcIdState
    val favorites by favoritesState
    // The lambdas wrapped in remember keep the same instance across recompositions. Those keyed on
    // screen are rebuilt only when a different screen holder is passed. The rename and delete ones
    // have no key, so they keep writing to the holders from the first composition. Lambdas without
    // remember are rebuilt on every recomposition.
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
