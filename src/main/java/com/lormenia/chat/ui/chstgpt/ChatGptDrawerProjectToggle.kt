/*
 * Click callback that flips one project's expanded state by adding or removing its id in a shared
 * set of expanded ids.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.Project

internal class ChatGptDrawerProjectToggle(
    private val isExpanded: Boolean,
    private val project: Project,
    private val expandedProjectsState: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        // The direction comes from isExpanded as captured at construction, not from the current
        // set; the new set is assigned so Compose observes the change.
        expandedProjectsState.value = if (isExpanded) {
            expandedProjectsState.value - project.id
        } else {
            expandedProjectsState.value + project.id
        }
    }
}
