/*
 * Click callback that starts a new chat by passing the captured project's path to onNewChat.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.Project

internal class ChatGptDrawerNewChatItem(
    private val onNewChat: (String) -> Unit,
    private val project: Project
) : () -> Unit {
    override fun invoke() {
        onNewChat(project.path)
    }
}
