/*
 * Composable lambda that renders a fixed label text for a WOL service URL field.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val PcManagerWolUrlLabel: @Composable () -> Unit = {
    Text("WOL-tjeneste URL")
}
