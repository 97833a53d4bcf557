/*
 * Click action that opens a project's history by its path, then closes the drawer, in that order.
 */
package com.lormenia.chat.ui.components

import com.lormenia.chat.data.Project

private class OpenProjectHistoryAction(
    private val onOpenProjectHistory: (String) -> Unit,
    private val project: Project,
    private val onCloseDrawer: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        onOpenProjectHistory(project.path)
        onCloseDrawer()
    }
}
