package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.localStrings

@Composable
internal fun SessionRenameLabel(
    colors: ChatGptColors,
) {
    // Text comes from localStrings.current, so it follows the provided locale strings.
    Text(
        text = localStrings.current.rename,
        color = colors.textPrimary,
    )
}
