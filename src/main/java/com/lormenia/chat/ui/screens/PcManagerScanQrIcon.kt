/*
 * Composable lambda that reuses the Material Add icon in the accent colour, so only its content
 * description sets it apart from the add-PC icon as the QR scan action.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.theme.VariantColors

internal val PcManagerScanQrIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.Add,
        contentDescription = "Skann QR-kode",
        tint = VariantColors.accent,
    )
}
