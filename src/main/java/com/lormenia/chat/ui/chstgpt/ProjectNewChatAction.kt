/*
 * Starts a new chat in the project's directory by passing its path as cwd to onNewChat, then calls
 * onClose.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.Project

private class ProjectNewChatAction(
    private val project: Project,
    private val onNewChat: (cwd: String) -> Unit,
    private val onClose: () -> Unit,
): () -> Unit {
override fun invoke() {
    onNewChat(project.path); onClose()
}
}
