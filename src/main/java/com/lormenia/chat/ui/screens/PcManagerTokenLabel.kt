/*
 * Composable lambda that renders a fixed label text for a token field.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val PcManagerTokenLabel: @Composable () -> Unit = {
    Text("Token")
}
