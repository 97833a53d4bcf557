/*
 * Holds a fixed plus icon for adding a new tab, sized for an icon slot.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lormenia.chat.ui.theme.VariantColors

/**
 * 16.dp is two thirds of the default 24.dp Icon size, and the accent tint marks it as an action.
 */
internal val terminalLambda6: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Add,
        contentDescription = "Ny fane",
        modifier = Modifier.size(16.dp),
        tint = VariantColors.accent
    )
}
