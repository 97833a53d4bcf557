/*
 * Supplies four dropdown entries for one project row: rename, hide or show again, remove from the
 * list, and delete the folder on disk. Each entry sets the shared menuOpen state to false before
 * invoking its callback, so the menu is closed before the action runs. The two removal entries
 * share onDeleteProject and differ only in the Boolean passed with projectId.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * As a ColumnScope extension it must be called inside a column-scoped menu body, such as a
 * DropdownMenu content lambda.
 */
@Composable
internal fun ColumnScope.ProjectRowMenu(
    menuOpen: MutableState<Boolean>,
    projectId: String,
    hidden: Boolean,
    colors: ChatGptColors,
    onRename: () -> Unit,
    onHide: () -> Unit,
    onDeleteProject: (String, Boolean) -> Unit,
) {
    DropdownMenuItem(
        text = {
            ChatGptDrawerRenameLabel(colors)()
        },
        onClick = {
            menuOpen.value = false
            onRename()
        },
    )
    // The label follows hidden, but onHide is called in both cases, so the caller decides whether
    // to hide or show the project.
    DropdownMenuItem(
        text = {
            if (hidden) Text("Vis igjen", color = colors.textPrimary) else ChatGptDrawerHideLabel(colors)()
        },
        onClick = {
            menuOpen.value = false
            onHide()
        },
    )
    DropdownMenuItem(
        text = {
            Text("Fjern fra listen", color = colors.textPrimary)
        },
        onClick = {
            menuOpen.value = false
            // false: only remove the project from the list
            onDeleteProject(projectId, false)
        },
    )
    // Only this destructive entry uses colors.error, for both its text and its icon.
    DropdownMenuItem(
        text = {
            Text("Slett fysisk mappe fra PC", color = colors.error)
        },
        onClick = {
            menuOpen.value = false
            // true: also delete the folder on disk
            onDeleteProject(projectId, true)
        },
        leadingIcon = {
            Icon(
                Icons.Outlined.Delete,
                contentDescription = null,
                modifier = Modifier.size(17.dp),
                tint = colors.error,
            )
        },
    )
}
