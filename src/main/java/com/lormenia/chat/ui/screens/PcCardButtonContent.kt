/*
 * Shows a small white spinner while busy, and otherwise a text label whose wording depends on
 * whether the card's PC is active. Because it is a RowScope extension, it can only be called
 * inside a row-scoped content slot.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
private fun RowScope.PcCardButtonContent(busy: Boolean, active: Boolean) {
    if (busy) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = Color.White,
            strokeWidth = 2.dp,
        )
    } else {
        Text(if (active) "Koble fra" else "Bytt til")
    }
}
