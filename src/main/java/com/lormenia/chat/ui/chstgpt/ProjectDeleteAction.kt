/*
 * Forwards a project id, and whether that project's sessions should also be deleted, to
 * onDeleteProject unchanged.
 */
package com.lormenia.chat.ui.chstgpt

private class ProjectDeleteAction(
    private val onDeleteProject: (id: String, deleteSessions: Boolean) -> Unit,
): (String, Boolean) -> Unit {
override fun invoke(id: String, deleteSessions: Boolean) {
    onDeleteProject(id, deleteSessions)
}
}
