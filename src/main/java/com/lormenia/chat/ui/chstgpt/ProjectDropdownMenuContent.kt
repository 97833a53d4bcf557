/*
 * Builds four dropdown entries, each pairing a label composable with a click object constructed
 * from this class's fields and cached with remember. The three MutableState fields are passed by
 * reference into the click objects, so those objects and the caller work on the same state
 * instances.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.lormenia.chat.data.Project

/**
 * Content for a project's dropdown menu: rename, show/hide, and two delete entries.
 */
private class ProjectDropdownMenuContent(
    private val project: Project,
    private val onUnhideProject: (String) -> Unit,
    private val onHideProject: (String) -> Unit,
    private val onDeleteProject: (String, Boolean) -> Unit,
    private val colors: ChatGptColors,
    private val menuOpen: MutableState<Boolean>,
    private val renameProjectTarget: MutableState<Project?>,
    private val renameProjectName: MutableState<String>,
) {
    @Composable
    fun ColumnScope.Content() {
        DropdownMenuItem(
            text = { RenameLabel(colors = colors) },
            onClick = remember(project) {
                RenameProjectClick(
                    project = project,
                    menuOpen = menuOpen,
                    renameProjectTarget = renameProjectTarget,
                    renameProjectName = renameProjectName,
                )
            },
        )
        DropdownMenuItem(
            text = { VisibilityLabel(colors = colors) },
            onClick = remember(project, onUnhideProject, onHideProject) {
                ToggleProjectVisibilityClick(
                    project = project,
                    onUnhideProject = onUnhideProject,
                    onHideProject = onHideProject,
                    menuOpen = menuOpen,
                )
            },
        )
        DropdownMenuItem(
            text = { DeleteLabel(colors = colors) },
            onClick = remember(onDeleteProject, project) {
                DeleteProjectClick(
                    project = project,
                    onDeleteProject = onDeleteProject,
                    menuOpen = menuOpen,
                )
            },
        )
        DropdownMenuItem(
            text = { ConfirmDeleteLabel(colors = colors) },
            onClick = remember(onDeleteProject, project) {
                ConfirmDeleteProjectClick(
                    project = project,
                    onDeleteProject = onDeleteProject,
                    menuOpen = menuOpen,
                )
            },
        )
    }
}
