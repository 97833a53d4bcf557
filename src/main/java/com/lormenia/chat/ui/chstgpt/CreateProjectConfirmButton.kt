/*
 * Confirm button for project creation that shares three MutableStates with the rest of the dialog.
 * The same non-blank check on the name both enables the button and guards the click. A valid click
 * hands the name and optional path to onCreateProject, then closes the dialog and clears both
 * inputs.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CreateProjectConfirmButton(
    private val onCreateProject: (String, String?) -> Unit,
    private val createProjectName: MutableState<String>,
    private val createProjectPath: MutableState<String>,
    private val showCreateProject: MutableState<Boolean>,
    private val colors: ChatGptColors
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = {
                val name = createProjectName.value
                if (name.isNotBlank()) {
                    // The name is passed as typed, without trimming. A blank path such as "  "
                    // becomes null, so the callback never sees an empty path string.
                    onCreateProject(name, createProjectPath.value.ifBlank { null })
                    // Close and reset only after the callback, so the callback gets the values
                    // before they are cleared.
                    showCreateProject.value = false
                    createProjectName.value = ""
                    createProjectPath.value = ""
                }
            },
            enabled = createProjectName.value.isNotBlank(),
            content = { Text("Opprett", color = colors.textPrimary) }
        )
    }
}
