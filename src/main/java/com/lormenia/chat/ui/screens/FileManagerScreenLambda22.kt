/*
 * Error-tinted close icon at 18 dp with no content description, so screen readers skip it and the
 * host control must provide the label.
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
 * Same icon, size and tint as FileManagerScreenLambda21 and FileManagerScreenLambda25; each is a
 * separate value, so all three must be edited together to stay alike.
 */
val FileManagerScreenLambda22: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = VariantColors.error
    )
}
