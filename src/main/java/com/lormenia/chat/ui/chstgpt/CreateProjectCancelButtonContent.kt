/*
 * Draws the "Avbryt" cancel label in the secondary text color, shaped as RowScope content for a
 * button.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class CreateProjectCancelButtonContent(
    private val colors: ChatGptColors
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text("Avbryt", color = colors.textSecondary)
    }
}
