/*
 * Provides the given strings through LocalStrings around the session rename and delete dialogs, so
 * anything inside that reads LocalStrings sees this instance.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.SessionSummary
import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.Strings

@Composable
internal fun RootDialogs(
    strings: Strings,
    renameTarget: MutableState<SessionSummary?>,
    viewModel: AppViewModel,
    deleteTarget: MutableState<SessionSummary?>,
) {
    CompositionLocalProvider(LocalStrings provides strings) {
        // Targets pass through as MutableState, so clearing them inside SessionDialogs updates the
        // caller's state directly.
        SessionDialogs(renameTarget, viewModel, deleteTarget)
    }
}
