/*
 * Hands the pairing state and callbacks, unchanged, to PairingScreen, which alone decides how they
 * are shown.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.screens.PairingScreen

@Composable
private fun PairingScreenContent(
    connecting: Boolean,
    error: String?,
    onScan: () -> Unit,
    onPair: (String, String) -> String?,
    onClearError: () -> Unit,
    onToast: (String) -> Unit,
    onGoToMain: () -> Unit,
) {
    // Named arguments keep the three () -> Unit callbacks from being mixed up if either parameter
    // list is reordered.
    PairingScreen(
        connecting = connecting,
        error = error,
        onScan = onScan,
        onPair = onPair,
        onClearError = onClearError,
        onToast = onToast,
        onGoToMain = onGoToMain,
    )
}
