package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.LocalStrings

@Composable
internal fun SessionRenameLabel(
    colors: ChatGptColors,
) {
    // Text comes from LocalStrings.current, so it follows the provided locale strings.
    Text(
        text = LocalStrings.current.rename,
        color = colors.textPrimary,
    )
}
