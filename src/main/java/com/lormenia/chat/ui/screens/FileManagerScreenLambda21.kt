/*
 * Close icon at a fixed 18 dp, tinted with the theme's error colour. It has no content
 * description, so the surrounding clickable element has to supply any label for accessibility.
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
 * Same icon, size and tint as FileManagerScreenLambda22 and FileManagerScreenLambda25, so changing
 * one does not change the others.
 */
val FileManagerScreenLambda21: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        tint = VariantColors.error
    )
}
