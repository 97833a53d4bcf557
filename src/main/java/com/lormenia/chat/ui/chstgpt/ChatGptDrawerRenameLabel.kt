/*
 * Renders a fixed, hard-coded label in the primary text color when the instance is invoked inside
 * a composable.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ChatGptDrawerRenameLabel(
    private val colors: ChatGptColors
) {
    @Composable
    operator fun invoke() {
        Text(
            text = "Gi nytt navn",
            color = colors.textPrimary
        )
    }
}
