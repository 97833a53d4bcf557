/*
 * Row-scoped composable lambda matching the content slot type of Compose buttons, showing a fixed
 * connection-test label in the theme accent colour.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.theme.VariantColors

internal val GotifyTestConnectionButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Test tilkobling", color = VariantColors.accent)
}
