/*
 * Fills an overflow menu column with five entries for a chat screen: rename, commands, settings,
 * archive and delete. Rename, commands and delete only set caller-owned MutableState flags to
 * true, which leaves the caller to show the matching dialog or panel. Settings and archive hand
 * off to callbacks instead. Small private helpers write the flags and give every entry the same
 * small label style and a 16 dp icon.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lormenia.chat.ui.Strings

// Items of the chat overflow menu; every item closes the menu before acting.
@Composable
internal fun ColumnScope.ChatScreenDropdownMenuContent(
    strings: Strings,
    menuOpen: MutableState<Boolean>,
    renameOpen: MutableState<Boolean>,
    terminalOpen: MutableState<Boolean>,
    deleteOpen: MutableState<Boolean>,
    onOpenSettings: () -> Unit,
    onArchive: () -> Unit,
) {
    // Opens the rename dialog through renameOpen.
    DropdownMenuItem(
        text = { ChatScreenMenuText(strings.rename) },
        onClick = { setMenuOpen(menuOpen, false); setRenameOpen(renameOpen, true) },
        leadingIcon = { ChatScreenMenuIcon(Icons.Default.Add) },
    )
    // Sets terminalOpen rather than calling back, so the caller decides what the commands entry
    // shows.
    DropdownMenuItem(
        text = { ChatScreenMenuText(strings.commands) },
        onClick = { setMenuOpen(menuOpen, false); setTerminalOpen(terminalOpen, true) },
        leadingIcon = { ChatScreenMenuIcon(Icons.Default.Info) },
    )
    // What settings opens is left to onOpenSettings; menuOpen is the only flag this entry changes.
    DropdownMenuItem(
        text = { ChatScreenMenuText(strings.settings) },
        onClick = { setMenuOpen(menuOpen, false); onOpenSettings() },
        leadingIcon = { ChatScreenMenuIcon(Icons.Default.Settings) },
    )
    // Runs onArchive after closing the menu.
    DropdownMenuItem(
        text = { ChatScreenMenuText(strings.archive) },
        onClick = { setMenuOpen(menuOpen, false); onArchive() },
        leadingIcon = { ChatScreenMenuIcon(Icons.Default.CheckCircle) },
    )
    // Delete only raises deleteOpen, so nothing is removed from within this menu; any confirmation
    // is up to whatever reads that flag.
    DropdownMenuItem(
        text = { ChatScreenMenuText(strings.delete) },
        onClick = { setMenuOpen(menuOpen, false); setDeleteOpen(deleteOpen, true) },
        leadingIcon = { ChatScreenMenuIcon(Icons.Default.Delete) },
    )
}

/**
 * Each setter writes straight to the state object passed in by the caller, and Compose recomposes
 * whatever reads that flag after the write.
 */
private fun setMenuOpen(menuOpen: androidx.compose.runtime.MutableState<Boolean>, open: Boolean) { menuOpen.value = open }
private fun setRenameOpen(renameOpen: androidx.compose.runtime.MutableState<Boolean>, open: Boolean) { renameOpen.value = open }
private fun setTerminalOpen(terminalOpen: androidx.compose.runtime.MutableState<Boolean>, open: Boolean) { terminalOpen.value = open }
private fun setDeleteOpen(deleteOpen: androidx.compose.runtime.MutableState<Boolean>, open: Boolean) { deleteOpen.value = open }

/**
 * Uses labelSmall from the current MaterialTheme, the same style as the new-chat label and the
 * reconnect bar text.
 */
@Composable
private inline fun ChatScreenMenuText(text: String) { Text(text, style = MaterialTheme.typography.labelSmall) }

/**
 * Icons have a null contentDescription, so screen readers get only the text label beside them.
 */
@Composable
private inline fun ChatScreenMenuIcon(icon: androidx.compose.ui.graphics.vector.ImageVector) { Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp)) }
