/*
 * Row-scoped composable lambda matching the content slot type of Compose buttons, showing a fixed
 * save label in the theme's online colour.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.theme.VariantColors

internal val GotifySaveButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Lagre og aktiver", color = VariantColors.online)
}
