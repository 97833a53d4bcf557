/*
 * Renders one project chip in a lazy list and marks it active when the shared project filter
 * equals the project's path, ignoring case. Tapping the chip runs a ProjectFilterClick that is
 * remembered per project.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.lormenia.chat.data.Project

@Composable
internal fun LazyItemScope.ProjectItemContent(
    index: Int,
    projects: List<Project>,
    projectFilter: MutableState<String?>,
) {
    // index must be within the bounds of projects, or the lookup throws.
    val project = projects[index]
    val active = projectFilter.value.equals(
        project.path,
        ignoreCase = true,
    )
    val onProjectClick = remember(
        project,
    ) {
        ProjectFilterClick(project, projectFilter)
    }
    ProjectChip(
        name = project.name,
        active = active,
        onClick = onProjectClick,
    )
}
