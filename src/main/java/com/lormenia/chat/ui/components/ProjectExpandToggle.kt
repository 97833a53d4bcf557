/*
 * Flips a project's expansion by removing its path from the shared set when expanded was true at
 * construction, or adding it otherwise.
 */
package com.lormenia.chat.ui.components

import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.Project

private class ProjectExpandToggle(
    private val expandedProjects: MutableState<Set<String>>,
    private val expanded: Boolean,
    private val project: Project,
) : () -> Unit {

    override fun invoke() {
        expandedProjects.value = if (expanded) {
            expandedProjects.value - project.path
        } else {
            expandedProjects.value + project.path
        }
    }
}
