/*
 * Renders ChatGptDrawerContent inside the drawer column, passing most callbacks through unchanged
 * and building three adapters here. The new-chat adapter discards its directory argument. The
 * models adapter reloads models and then opens the picker. The close adapter launches
 * closeChatDrawer in the given scope because closing suspends.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.lormenia.chat.data.ActiveBridgeSession
import com.lormenia.chat.data.RepoState
import com.lormenia.chat.data.SessionSummary
import com.lormenia.chat.ui.components.ChatGptDrawerContent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.ChatScreenDrawerSheet(
    state: RepoState,
    pcName: String,
    onOpenSession: (SessionSummary) -> Unit,
    onNewChat: () -> Unit,
    onSelectProject: (String) -> Unit,
    onReloadModels: () -> Unit,
    onRenameSession: (SessionSummary) -> Unit,
    onArchiveSession: (SessionSummary, Boolean) -> Unit,
    onDeleteSession: (SessionSummary) -> Unit,
    onOpenSettings: () -> Unit,
    onOpenFiles: () -> Unit,
    onOpenPcs: () -> Unit,
    onOpenTasks: () -> Unit,
    onOpenTerminal: () -> Unit,
    onOpenGit: () -> Unit,
    onReconnect: () -> Unit,
    onOpenActiveChat: () -> Unit,
    onOpenCleanup: () -> Unit,
    onOpenProjectHistory: (String) -> Unit,
    loadActiveBridge: suspend () -> ActiveBridgeSession,
    animatedActive: Boolean,
    onToggleFavorite: (String) -> Unit,
    isFavorite: (String) -> Boolean,
    modelOpen: MutableState<Boolean>,
    scope: CoroutineScope,
    drawerState: DrawerState,
) {
    val sessionFile = state.sessionFile
    // O diretório recebido é ignorado: sempre abre um chat novo.
    val onNewChatInProject: (String) -> Unit = remember(onNewChat) { { _: String -> onNewChat() } }
    // Remembered per onReloadModels so the lambda stays stable across recompositions; the picker
    // flag is set right after the reload is requested.
    val onOpenModels: () -> Unit = remember(onReloadModels) {
        {
            onReloadModels()
            setModelOpen(modelOpen, true)
        }
    }
    // Not remembered, so a new lambda is built on every recomposition.
    val onCloseDrawer: () -> Unit = {
        scope.launch {
            closeChatDrawer(drawerState)
        }
    }
    // Arguments are positional, so this order must match ChatGptDrawerContent's parameters;
    // swapping two same-typed callbacks would still compile but wire the wrong action.
    ChatGptDrawerContent(
        state,
        sessionFile,
        pcName,
        onOpenSession,
        onNewChatInProject,
        onSelectProject,
        onOpenModels,
        onRenameSession,
        onArchiveSession,
        onDeleteSession,
        onOpenSettings,
        onOpenFiles,
        onOpenPcs,
        onOpenTasks,
        onOpenTerminal,
        onOpenGit,
        onReconnect,
        onOpenActiveChat,
        onOpenCleanup,
        onOpenProjectHistory,
        loadActiveBridge,
        animatedActive,
        onToggleFavorite,
        isFavorite,
        onCloseDrawer,
    )
}
