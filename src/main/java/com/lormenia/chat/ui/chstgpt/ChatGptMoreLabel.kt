/*
 * Shows the label "More", or "Mer" when english is false, in the primary text colour.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun ChatGptMoreLabel(english: Boolean, c: ChatGptColors) {
    Text(
        text = if (english) "More" else "Mer",
        color = c.textPrimary
    )
}
