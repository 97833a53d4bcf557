/*
 * Draws the "Lagre" button that commits a project rename. It reads the target project and the
 * typed name from two shared MutableStates, then clears the target.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.Project

internal class ChatGptDrawer10(
    private val onRenameProject: Function2<String, String, Unit>,
    private val renameProjectTarget: MutableState<Project?>,
    private val renameProjectName: MutableState<String>,
    private val c: ChatGptColors
) {

    @Composable
    operator fun invoke() {
        // The name is passed exactly as typed, with no trimming and no blank check.
        TextButton(
            onClick = {
                renameProjectTarget.value?.let {
                    // This runs only when a target is set. The target is cleared after the call
                    // either way.
                    onRenameProject.invoke(it.id, renameProjectName.value)
                }
                renameProjectTarget.value = null
            },
            content = {
                Text(
                    text = "Lagre",
                    color = c.textPrimary,
                    style = MaterialTheme.typography.labelLarge
                )
            }
        )
    }
}
