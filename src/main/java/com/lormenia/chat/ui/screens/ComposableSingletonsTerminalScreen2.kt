/*
 * Holds the fixed title text for the terminal diagnostics view.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.theme.VariantColors

/**
 * Uses the primary text color, matching the tasks header title.
 */
internal val terminalLambda2: @Composable () -> Unit = {
    Text(
        text = "Terminaldiagnostikk",
        color = VariantColors.textPrimary
    )
}
