/*
 * Close icon at 18 dp in the error colour with no content description, so the hosting clickable
 * element carries any accessibility label.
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
 * Same icon, size and tint as FileManagerScreenLambda21 and FileManagerScreenLambda22; keep the
 * three in step when restyling.
 */
val FileManagerScreenLambda25: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = VariantColors.error
    )
}
