/*
 * Composable lambda that renders a fixed broadcast label text for a field.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val PcManagerBroadcastLabel: @Composable () -> Unit = {
    Text("Broadcast")
}
