/*
 * Renders a text button whose click turns off the create-project flag and empties the name and
 * path held in caller-supplied state.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ChatGptDrawerCreateButton(
    private val showCreateProject: MutableState<Boolean>,
    private val createProjectName: MutableState<String>,
    private val createProjectPath: MutableState<String>,
    private val colors: ChatGptColors,
) {
    @Composable
    operator fun invoke() {
        // Hides the create-project form and clears what was entered
        val onClick =
            remember {
                { ->
                    setShowCreateProject(showCreateProject, false)
                    setCreateProjectName(createProjectName, "")
                    setCreateProjectPath(createProjectPath, "")
                    // Makes the lambda return Unit, as onClick needs.
                    Unit
                }
            }
        TextButton(
            onClick = onClick,
        ) {
            CreateProjectCancelButtonContent(colors)(this)
        }
    }
}
