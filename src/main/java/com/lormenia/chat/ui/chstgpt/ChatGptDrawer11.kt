/*
 * Draws the "Avbryt" button, which ends a rename by nulling the shared target without calling any
 * rename callback.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.Project

internal class ChatGptDrawer11(
    private val renameProjectTarget: MutableState<Project?>,
    private val c: ChatGptColors
) {

    @Composable
    operator fun invoke() {
        // The typed name in renameProjectName is left as it is, not reset.
        TextButton(
            onClick = { renameProjectTarget.value = null },
            content = {
                Text(
                    text = "Avbryt",
                    color = c.textTertiary,
                    style = MaterialTheme.typography.labelLarge
                )
            }
        )
    }
}
