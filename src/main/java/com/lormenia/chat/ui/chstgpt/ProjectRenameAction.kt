/*
 * Begins renaming a project by storing it as the rename target and seeding the editable name with
 * its current name, so the edit starts from the existing text.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.Project

private class ProjectRenameAction(
    private val project: Project,
    private val renameProjectTarget: MutableState<Project?>,
    private val renameProjectName: MutableState<String>,
): () -> Unit {
override fun invoke() {
    renameProjectTarget.value = project; renameProjectName.value = project.name
}
}
