/*
 * Shows the PC dialog title in the primary text colour, using English when english is true and
 * Norwegian otherwise.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class ChoosePcTitle(
    private val english: Boolean,
    private val colors: ChatGptColors
) {
    @Composable
    operator fun invoke() {
        Text(
            text = if (english) "Choose PC" else "Velg PC",
            color = colors.textPrimary
        )
    }
}
