/*
 * Composable lambda that renders a fixed address field label showing the expected URL format.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val PcManagerAddressLabel: @Composable () -> Unit = {
    Text("Adresse (http://ip:7777)")
}
