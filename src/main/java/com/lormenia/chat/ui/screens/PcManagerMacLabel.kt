/*
 * Composable lambda that renders a fixed MAC address field label text.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val PcManagerMacLabel: @Composable () -> Unit = {
    Text("MAC-adresse (for WOL)")
}
