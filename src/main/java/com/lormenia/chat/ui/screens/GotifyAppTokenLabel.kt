/*
 * Composable lambda that renders a fixed label text for an app-token input field.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val GotifyAppTokenLabel: @Composable () -> Unit = {
    Text("App-token")
}
