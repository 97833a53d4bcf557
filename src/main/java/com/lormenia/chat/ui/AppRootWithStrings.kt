package com.lormenia.chat.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.lormenia.chat.data.AppSettings
import com.lormenia.chat.data.RepoState
import com.lormenia.chat.data.SessionSummary
import com.lormenia.chat.data.TrashItem
import com.lormenia.chat.data.VoiceCallState
import com.lormenia.chat.ui.components.Attachment

import kotlinx.coroutines.CoroutineScope

/**
 * Composable wrapper exposing [strings] to all descendants via
 * [LocalStrings] and drawing the app body on a full-size [Surface].
 */
internal class AppRootWithStrings(
    private val strings: Strings,
    private val onScan: () -> Unit,
    private val skipPairing: MutableState<Boolean>,
    private val screen: MutableState<Screen>,
    private val viewModel: AppViewModel,
    private val speechText: String?,
    private val onSpeechConsumed: () -> Unit,
    private val onPickPhoto: () -> Unit,
    private val onPickCamera: () -> Unit,
    private val onPickFile: () -> Unit,
    private val onVoice: () -> Unit,
    private val openVoiceCall: () -> Unit,
    private val snackbar: SnackbarHostState,
    private val settings: State<AppSettings?>,
    private val state: State<RepoState>,
    private val renameTarget: MutableState<SessionSummary?>,
    private val deleteTarget: MutableState<SessionSummary?>,
    private val attachments: State<List<Attachment>>,
    private val projectHistoryPath: MutableState<String?>,
    private val scope: CoroutineScope,
    private val trashItems: MutableState<List<TrashItem>>,
    private val voiceCall: State<VoiceCallState>,
) { @Composable operator fun invoke() { CompositionLocalProvider(LocalStrings provides strings) { Surface( modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background, ) { AppRootBody( onScan = onScan, skipPairing = skipPairing, screen = screen, viewModel = viewModel, speechText = speechText, onSpeechConsumed = onSpeechConsumed, onPickPhoto = onPickPhoto, onPickCamera = onPickCamera, onPickFile = onPickFile, onVoice = onVoice, openVoiceCall = openVoiceCall, snackbar = snackbar, settings = settings, state = state, renameTarget = renameTarget, deleteTarget = deleteTarget, attachments = attachments, projectHistoryPath = projectHistoryPath, scope = scope, trashItems = trashItems, voiceCall = voiceCall, ) } } }
}
