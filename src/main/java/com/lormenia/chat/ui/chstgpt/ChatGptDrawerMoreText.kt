/*
 * Shows the drawer's "More" label, in English when english is true and Norwegian otherwise.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Localized "More" label. */
@Composable
internal fun ChatGptDrawerMoreText(english: Boolean, c: ChatGptColors) {
    Text(if (english) "More" else "Mer", color = c.textPrimary)
}
