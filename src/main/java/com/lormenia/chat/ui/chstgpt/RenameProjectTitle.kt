/*
 * Shows the "Gi nytt navn" heading in the primary text color from the supplied palette.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class RenameProjectTitle(
    private val colors: ChatGptColors
) {
    @Composable
    operator fun invoke() {
        Text("Gi nytt navn", color = colors.textPrimary)
    }
}
