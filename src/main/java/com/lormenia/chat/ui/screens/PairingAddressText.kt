/*
 * Composable lambda that always displays the same hard-coded host and port text.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val PairingAddressText: @Composable () -> Unit = {
    Text("192.168.1.20:7777")
}
