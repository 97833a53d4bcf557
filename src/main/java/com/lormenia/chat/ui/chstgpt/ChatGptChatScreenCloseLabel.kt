/*
 * Builds a row-scoped composable slot that shows the fixed text "Lukk" in the palette's secondary
 * text color.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private fun ChatGptChatScreenCloseLabel(colors: ChatGptColors): @Composable RowScope.() -> Unit = {
    Text("Lukk", color = colors.textSecondary)
}
