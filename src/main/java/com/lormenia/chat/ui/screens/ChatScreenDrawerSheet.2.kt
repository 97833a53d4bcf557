/*
 * Wraps the chat drawer content in a fixed-width Material 3 modal drawer sheet with rounded
 * trailing corners and the palette's sidebar color. Every constructor argument is forwarded
 * unchanged to ChatScreenDrawerContent. State, callbacks, the coroutine scope and the DrawerState
 * therefore all come from whoever builds this class, and the sheet itself holds no state and makes
 * no decisions. The one renamed pass-through is modelOpenState, handed on as modelOpen: it is a
 * MutableState, so writes made inside the content are seen by the caller holding the same state
 * object.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lormenia.chat.data.ActiveBridgeSession
import com.lormenia.chat.data.RepoState
import com.lormenia.chat.data.SessionSummary
import com.lormenia.chat.ui.theme.VariantColors

import kotlinx.coroutines.CoroutineScope

/**
 * ChatScreenDrawerSheet — the ModalDrawerSheet wrapper around the chat drawer content.
 */
class ChatScreenDrawerSheet(
    private val state: RepoState,
    private val pcName: String?,
    private val onOpenSession: (SessionSummary) -> Unit,
    private val onNewChat: () -> Unit,
    private val onSelectProject: (String) -> Unit,
    private val onReloadModels: () -> Unit,
    private val onRenameSession: (SessionSummary) -> Unit,
    private val onArchiveSession: (SessionSummary, Boolean) -> Unit,
    private val onDeleteSession: (SessionSummary) -> Unit,
    private val onOpenSettings: () -> Unit,
    private val onOpenFiles: () -> Unit,
    private val onOpenPcs: () -> Unit,
    private val onOpenTasks: () -> Unit,
    private val onOpenTerminal: () -> Unit,
    private val onOpenGit: () -> Unit,
    private val onReconnect: () -> Unit,
    private val onOpenActiveChat: () -> Unit,
    private val onOpenCleanup: () -> Unit,
    private val onOpenProjectHistory: (String) -> Unit,
    private val loadActiveBridge: suspend () -> ActiveBridgeSession?,
    private val animatedActive: Boolean,
    private val onToggleFavorite: (String) -> Unit,
    private val isFavorite: (String) -> Boolean,
    private val modelOpenState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) {
    @Composable
    operator fun invoke() {
        // The palette is read on each call, and only its sidebar entry is used here.
        val c = VariantColors
        // Only the top-end and bottom-end corners are rounded by 16 dp, so the start edge stays
        // square. The width is fixed at 310 dp whatever the screen size.
        ModalDrawerSheet(
            modifier = Modifier.width(310.dp),
            drawerShape = RoundedCornerShape(topEnd = 16.dp, bottomEnd = 16.dp),
            drawerContainerColor = c.sidebar,
        ) {
            // Parameter names match one to one except modelOpenState, which is passed as
            // modelOpen. The constructor mirrors this call, so adding or removing a
            // ChatScreenDrawerContent parameter means changing both lists.
            ChatScreenDrawerContent(
                state = state,
                pcName = pcName,
                onOpenSession = onOpenSession,
                onNewChat = onNewChat,
                onSelectProject = onSelectProject,
                onReloadModels = onReloadModels,
                onRenameSession = onRenameSession,
                onArchiveSession = onArchiveSession,
                onDeleteSession = onDeleteSession,
                onOpenSettings = onOpenSettings,
                onOpenFiles = onOpenFiles,
                onOpenPcs = onOpenPcs,
                onOpenTasks = onOpenTasks,
                onOpenTerminal = onOpenTerminal,
                onOpenGit = onOpenGit,
                onReconnect = onReconnect,
                onOpenActiveChat = onOpenActiveChat,
                onOpenCleanup = onOpenCleanup,
                onOpenProjectHistory = onOpenProjectHistory,
                loadActiveBridge = loadActiveBridge,
                animatedActive = animatedActive,
                onToggleFavorite = onToggleFavorite,
                isFavorite = isFavorite,
                modelOpen = modelOpenState,
                scope = scope,
                drawerState = drawerState,
            )
        }
    }
}
