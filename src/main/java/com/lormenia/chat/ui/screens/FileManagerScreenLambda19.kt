package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.theme.VariantColors

/**
 * Fixed literal rather than a LocalStrings entry, so it stays the same in every language.
 */
val FileManagerScreenLambda19: @Composable RowScope.() -> Unit = {
    Text("Fjern ferdige", color = VariantColors.accent, style = MaterialTheme.typography.labelSmall)
}
