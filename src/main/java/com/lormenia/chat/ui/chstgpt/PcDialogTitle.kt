/*
 * Shows the PC chooser dialog's title in English or Norwegian, depending on the english flag.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class PcDialogTitle(
    private val english: Boolean,
    private val c: ChatGptColors,
) {
    @Composable
    operator fun invoke() {
        Text(if (english) "Choose PC" else "Velg PC", color = c.textPrimary)
    }
}
