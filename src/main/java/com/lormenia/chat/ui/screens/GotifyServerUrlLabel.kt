/*
 * Composable lambda that renders a fixed server URL field label, including an example address.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val GotifyServerUrlLabel: @Composable () -> Unit = {
    Text("Server-URL (f.eks. http://192.168.1.10:8090)")
}
