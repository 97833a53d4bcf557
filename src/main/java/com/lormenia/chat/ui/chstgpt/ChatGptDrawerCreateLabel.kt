/*
 * Draws a fixed heading string as one Text in the palette's primary text colour, holding no state.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ChatGptDrawerCreateLabel(
    private val colors: ChatGptColors,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = "Nytt prosjekt",
            color = colors.textPrimary,
        )
    }
}
