/*
 * Picks one of four hard-coded labels from two flags instead of LocalStrings: favorite selects
 * unpin versus pin wording, and english selects the language.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun SessionPinLabel(
    favorite: Boolean,
    english: Boolean,
    colors: ChatGptColors,
) {
    Text(
        text = if (favorite) {
            if (english) "Unpin" else "Løsne"
        } else {
            if (english) "Pin" else "Fest"
        },
        color = colors.textPrimary,
    )
}
