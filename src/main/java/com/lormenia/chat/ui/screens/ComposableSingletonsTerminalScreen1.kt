/*
 * Supplies a back-arrow icon as a fixed composable value for a navigation slot.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.theme.VariantColors

/**
 * The content description gives screen readers a label for the arrow.
 */
internal val terminalLambda1: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.ArrowBack,
        contentDescription = "Tilbake",
        tint = VariantColors.textPrimary
    )
}
