/*
 * Wraps the chat root UI so that the given strings are provided through LocalStrings, then
 * forwards every argument unchanged to ChatGptRootContent. Screen, pairing skip, rename and delete
 * targets, history path and trash items are passed as MutableState rather than plain values, so
 * code below can write them back into the caller's state.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.DrawerState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.lormenia.chat.data.AppSettings
import com.lormenia.chat.data.PcProfile
import com.lormenia.chat.data.RepoState
import com.lormenia.chat.data.SessionSummary
import com.lormenia.chat.data.TrashItem
import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.components.Attachment
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ChatGptRootProviders(
    strings: Strings,
    onScan: () -> Unit,
    skipPairing: MutableState<Boolean>,
    screen: MutableState<GptScreen>,
    drawerState: DrawerState,
    snackbar: SnackbarHostState,
    settings: State<AppSettings>,
    state: State<RepoState>,
    viewModel: AppViewModel,
    closeDrawer: () -> Unit,
    pcProfiles: State<List<PcProfile>>,
    activePcId: State<String>,
    favorites: State<Set<String>>,
    renameTarget: MutableState<SessionSummary?>,
    deleteTarget: MutableState<SessionSummary?>,
    openDrawer: () -> Unit,
    onPickPhoto: () -> Unit,
    onPickCamera: () -> Unit,
    onPickFile: () -> Unit,
    onVoice: () -> Unit,
    attachments: State<List<Attachment>>,
    projectHistoryPath: MutableState<String>,
    scope: CoroutineScope,
    trashItems: MutableState<List<TrashItem>>,
) {
    // Anything composed inside that reads LocalStrings.current gets this same instance, which is
    // also passed to ChatGptRootContent explicitly.
    CompositionLocalProvider(LocalStrings provides strings) {
        // All 24 arguments go by position in declaration order, and the value returned is invoked
        // at once, so ChatGptRootContent must return a function. Several callbacks share the () ->
        // Unit type, so swapping their order in either list would still compile.
        ChatGptRootContent(
            strings,
            onScan,
            skipPairing,
            screen,
            drawerState,
            snackbar,
            settings,
            state,
            viewModel,
            closeDrawer,
            pcProfiles,
            activePcId,
            favorites,
            renameTarget,
            deleteTarget,
            openDrawer,
            onPickPhoto,
            onPickCamera,
            onPickFile,
            onVoice,
            attachments,
            projectHistoryPath,
            scope,
            trashItems,
        )()
    }
}
