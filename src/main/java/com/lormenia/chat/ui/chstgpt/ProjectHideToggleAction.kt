/*
 * Toggles a project's hidden state by id: a hidden project goes to onUnhideProject, and a visible
 * one goes to onHideProject.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.Project

private class ProjectHideToggleAction(
    private val project: Project,
    private val onUnhideProject: (id: String) -> Unit,
    private val onHideProject: (id: String) -> Unit,
): () -> Unit {
override fun invoke() {
    if (project.hidden) onUnhideProject(project.id) else onHideProject(project.id)
}
}
