/*
 * Puts the pairing screen on a surface that fills the available space with the theme background
 * color, passing all seven pairing arguments through PairingScreenContent unchanged.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
private fun PairingSurface(
    connecting: Boolean,
    error: String?,
    onScan: () -> Unit,
    onPair: (String, String) -> String?,
    onClearError: () -> Unit,
    onToast: (String) -> Unit,
    onGoToMain: () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
    ) {
        // Arguments go by position, so their order must match PairingScreenContent's parameters
        // exactly; the three () -> Unit callbacks would still compile if swapped.
        PairingScreenContent(
            connecting,
            error,
            onScan,
            onPair,
            onClearError,
            onToast,
            onGoToMain,
        )
    }
}
