/*
 * Close icon at 17 dp in the secondary text colour, a muted look next to the error-tinted 18 dp
 * close icons. It has no content description, so screen readers rely on the hosting control.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lormenia.chat.ui.theme.VariantColors

/**
 * Same icon, size and tint as FileManagerScreenLambda28; the locals behave the same as passing the
 * values inline.
 */
val FileManagerScreenLambda27: @Composable () -> Unit = {
    val close = Icons.Default.Close
    val textSecondary = VariantColors.textSecondary
    Icon(
        imageVector = close,
        contentDescription = null,
        modifier = Modifier.size(17.dp),
        tint = textSecondary
    )
}
