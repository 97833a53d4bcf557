/*
 * Shows LocalStrings' delete text in colors.error, the same tint that SessionDeleteIcon uses.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.LocalStrings

@Composable
internal fun SessionDeleteLabel(
    colors: ChatGptColors,
) {
    Text(
        text = LocalStrings.current.delete,
        color = colors.error,
    )
}
