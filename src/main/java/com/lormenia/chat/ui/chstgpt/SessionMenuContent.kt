/*
 * Builds the body of a per-session dropdown menu with four items: pin toggle, rename, archive and
 * delete. Each item's click handler first sets the shared menu flag to false, then calls the
 * matching callback from the caller. Handlers are remembered and keyed on their callback, so a new
 * callback gives a new handler.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Archive
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lormenia.chat.data.SessionSummary

/**
 * As a ColumnScope extension, this must be called inside a column content slot. The favorite and
 * english flags reach only the pin item, and session reaches only the archive label.
 */
@Composable
internal fun ColumnScope.SessionMenuContent(
    favorite: Boolean,
    english: Boolean,
    colors: ChatGptColors,
    menu: MutableState<Boolean>,
    session: SessionSummary,
    onToggleFavorite: () -> Unit,
    onRename: () -> Unit,
    onArchive: () -> Unit,
    onDelete: () -> Unit,
) {
    // Each item closes the menu before running its action.
    val toggleFavoriteClick = remember(onToggleFavorite) {
        {
            // Because the flag is cleared first, the menu stays closed even if the callback
            // throws.
            menu.value = false
            onToggleFavorite()
        }
    }
    DropdownMenuItem(
        text = { SessionPinLabel(favorite, english, colors) },
        onClick = toggleFavoriteClick,
        leadingIcon = { SessionPinIcon(favorite, colors) },
    )
    val renameClick = remember(onRename) {
        {
            menu.value = false
            onRename()
        }
    }
    DropdownMenuItem(
        text = { SessionRenameLabel(colors) },
        onClick = renameClick,
        leadingIcon = { SessionRenameIcon(colors) },
    )
    val archiveClick = remember(onArchive) {
        {
            menu.value = false
            onArchive()
        }
    }
    // The archive label is the only label that receives the session.
    DropdownMenuItem(
        text = { SessionArchiveLabel(session, colors) },
        onClick = archiveClick,
        leadingIcon = {
            Icon(
                imageVector = Icons.Outlined.Archive,
                contentDescription = null,
                modifier = Modifier.size(17.dp),
                tint = colors.textSecondary,
            )
        },
    )
    val deleteClick = remember(onDelete) {
        {
            menu.value = false
            onDelete()
        }
    }
    DropdownMenuItem(
        text = { SessionDeleteLabel(colors) },
        onClick = deleteClick,
        leadingIcon = { SessionDeleteIcon(colors) },
    )
}
