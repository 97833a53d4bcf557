/*
 * Holds a fixed, reduced-size close icon for an icon slot.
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
 * 12.dp is half the Material 3 Icon default of 24.dp, and the content description gives screen
 * readers a label.
 */
internal val terminalLambda5: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Lukk",
        modifier = Modifier.size(12.dp),
        tint = VariantColors.textSecondary
    )
}
