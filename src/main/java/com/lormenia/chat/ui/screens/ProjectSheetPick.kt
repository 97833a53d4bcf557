/*
 * Binds one project to onPick so the pick can be passed on as a plain no-argument callback.
 */
package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.Project

internal class ProjectSheetPick(
    private val onPick: (Project) -> Unit,
    private val project: Project,
) : () -> Unit {
    override fun invoke() {
        onPick(project)
    }
}
