/*
 * Save button for renaming that reads the shared target and name states. It calls onRenameProject
 * with the target's id and the current name only when a target is set. It then clears the target
 * in every case, including when it was already null.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.Project

internal class RenameProjectSaveButton(
    private val onRenameProject: (String, String) -> Unit,
    private val renameProjectTarget: MutableState<Project?>,
    private val renameProjectName: MutableState<String>,
    private val colors: ChatGptColors
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = {
                val target = renameProjectTarget.value
                if (target != null) {
                    // The name is not checked here, so a blank or unchanged name is passed to the
                    // callback as it is.
                    onRenameProject(target.id, renameProjectName.value)
                }
                renameProjectTarget.value = null
            },
            content = { Text("Lagre", color = colors.textPrimary) }
        )
    }
}
