/*
 * Renders a fixed, hard-coded label in the theme's error color, unlike the neighbouring drawer
 * labels, which use textPrimary.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ChatGptDrawerDeleteLabel(
    private val colors: ChatGptColors
) {
    @Composable
    operator fun invoke() {
        Text(
            text = "Slett fysisk mappe fra PC",
            color = colors.error
        )
    }
}
