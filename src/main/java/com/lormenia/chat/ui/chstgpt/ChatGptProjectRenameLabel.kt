/*
 * Shows the fixed Norwegian label "Gi nytt navn" in the primary colour, with no language flag.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun ChatGptProjectRenameLabel(c: ChatGptColors) {
    Text(
        text = "Gi nytt navn",
        color = c.textPrimary
    )
}
