/*
 * Draws the fixed label text of the folder-choosing button as one Text in the palette's accent
 * colour, taking the button's RowScope from its caller.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ChatGptDrawerFolderButtonLabel(
    private val colors: ChatGptColors,
) {
    @Composable
    operator fun invoke(
        rowScope: RowScope,
    ) {
        Text(
            text = "Velg mappe",
            color = colors.accent,
        )
    }
}
