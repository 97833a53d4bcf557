/*
 * Draws the fixed name-field label as one Text in the palette's secondary text colour, with no
 * state.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ChatGptDrawerProjectNameLabel(
    private val colors: ChatGptColors,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = "Prosjektnavn",
            color = colors.textSecondary,
        )
    }
}
