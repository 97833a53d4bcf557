package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Computer
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material.icons.outlined.MoreHoriz
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lormenia.chat.data.AppSettings
import com.lormenia.chat.data.CwdPath
import com.lormenia.chat.data.FileManagerRepository
import com.lormenia.chat.data.PcProfile
import com.lormenia.chat.data.Project
import com.lormenia.chat.data.RepoState
import com.lormenia.chat.data.SessionSummary
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.screens.PcFolderPickerDialog
import java.util.Calendar

/**
 * The navigation drawer of the chat: chats (searchable, favourites first, then by day), projects
 * and the way to the other screens, with the dialogs its rows open.
 */
@Composable
fun ChatGptDrawer(
    state: RepoState,
    settings: AppSettings,
    files: FileManagerRepository,
    pcProfiles: List<PcProfile>,
    activePcId: String,
    favorites: Set<String>,
    onCloseDrawer: () -> Unit,
    onNewChat: (String) -> Unit,
    onCreateProject: (String, String?) -> Unit,
    onHideProject: (String) -> Unit,
    onUnhideProject: (String) -> Unit,
    onRenameProject: (String, String) -> Unit,
    onDeleteProject: (String, Boolean) -> Unit,
    onOpenSession: (SessionSummary) -> Unit,
    onRenameSession: (SessionSummary) -> Unit,
    onArchiveSession: (SessionSummary, Boolean) -> Unit,
    onDeleteSession: (SessionSummary) -> Unit,
    onToggleFavorite: (String) -> Unit,
    onSwitchPc: (String) -> Unit,
    onOpenPcs: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenFiles: () -> Unit,
    onOpenAutomation: () -> Unit,
    onOpenTerminal: () -> Unit,
    onOpenGit: () -> Unit,
    onOpenCleanup: () -> Unit,
    onOpenArchived: () -> Unit,
) {
    val colors = LocalChatGptColors.current
    val strings = LocalStrings.current
    val english = strings.lang == "en"
    val query = remember { mutableStateOf("") }
    val projectsOpen = remember { mutableStateOf(true) }
    val showCreateProject = remember { mutableStateOf(false) }
    val showHiddenProjects = remember { mutableStateOf(false) }
    val expandedProjects = remember { mutableStateOf(emptySet<String>()) }
    val renameProjectTarget = remember { mutableStateOf<Project?>(null) }
    val renameProjectName = remember { mutableStateOf("") }
    val pcDialog = remember { mutableStateOf(false) }
    val moreDialog = remember { mutableStateOf(false) }
    val pendingPc = remember { mutableStateOf<PcProfile?>(null) }
    val createProjectName = remember { mutableStateOf("") }
    val createProjectPath = remember { mutableStateOf("") }
    val showFolderPicker = remember { mutableStateOf(false) }

    val q = query.value.trim().lowercase()
    val matching = state.sessions
        .filter { q.isBlank() || strings.displayTitle(it.title).lowercase().contains(q) || it.cwd.lowercase().contains(q) }
        .sortedByDescending { it.updatedAt }
    val favoriteSessions = matching.filter { it.file in favorites }
    val rest = matching.filter { it.file !in favorites }
    val groups = listOf(0 to strings.today, 1 to strings.yesterday, 2 to strings.older)

    ModalDrawerSheet(drawerContainerColor = colors.sidebar, drawerContentColor = colors.textPrimary) {
        with(
            ChatGptDrawerColumnContent(
                strings, colors, onCloseDrawer, pcProfiles.firstOrNull { it.id == activePcId }, english,
                { cwd -> onNewChat(cwd.orEmpty()) }, state, query, favoriteSessions, groups, rest, projectsOpen,
                showCreateProject, showHiddenProjects, expandedProjects, onUnhideProject, onHideProject, onDeleteProject,
                renameProjectTarget, renameProjectName, favorites, onOpenSession, onToggleFavorite, onRenameSession,
                onArchiveSession, onDeleteSession, pcProfiles, onOpenAutomation, onOpenTerminal, onOpenFiles,
                onOpenSettings, pcDialog, moreDialog,
            )
        ) { Content() }
    }

    if (showCreateProject.value) {
        AlertDialog(
            onDismissRequest = { showCreateProject.value = false },
            containerColor = colors.surfaceElevated,
            title = { ChatGptDrawerCreateLabel(colors)() },
            text = { ChatGptDrawerProjectFields(colors, createProjectName, createProjectPath, showFolderPicker)() },
            confirmButton = { CreateProjectConfirmButton(onCreateProject, createProjectName, createProjectPath, showCreateProject, colors)() },
            dismissButton = { ChatGptDrawerCreateButton(showCreateProject, createProjectName, createProjectPath, colors)() },
        )
    }
    if (showFolderPicker.value) {
        PcFolderPickerDialog(
            repository = files,
            initialPath = createProjectPath.value.ifBlank { state.cwd.takeIf { CwdPath.isUsable(it) }?.let { com.lormenia.chat.data.FsPaths.parent(it) }.orEmpty() },
            strings = strings,
            onConfirm = { path -> createProjectPath.value = path; showFolderPicker.value = false },
            onDismiss = { showFolderPicker.value = false },
        )
    }
    if (renameProjectTarget.value != null) {
        AlertDialog(
            onDismissRequest = { renameProjectTarget.value = null },
            containerColor = colors.surfaceElevated,
            title = { RenameProjectTitle(colors)() },
            text = { RenameProjectNameField(renameProjectName)() },
            confirmButton = { RenameProjectSaveButton(onRenameProject, renameProjectTarget, renameProjectName, colors)() },
            dismissButton = { RenameProjectCancelButton(renameProjectTarget, colors)() },
        )
    }
    if (pcDialog.value) {
        AlertDialog(
            onDismissRequest = { pcDialog.value = false },
            containerColor = colors.surfaceElevated,
            title = { PcDialogTitle(english, colors)() },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    if (pcProfiles.isEmpty()) Text(if (english) "No PC yet" else "Ingen PC ennå", color = colors.textSecondary)
                    pcProfiles.forEach { pc ->
                        GptDrawerAction(
                            icon = Icons.Outlined.Computer,
                            label = pc.name,
                            primary = pc.id == activePcId,
                            trailing = if (pc.id == activePcId) "✓" else null,
                        ) { if (pc.id != activePcId) { pcDialog.value = false; pendingPc.value = pc } }
                    }
                }
            },
            confirmButton = { PcButtonRowContent(onOpenPcs, pcDialog, english, colors)() },
            dismissButton = { CancelButtonContent(pcDialog, strings, colors)() },
        )
    }
    pendingPc.value?.let { target ->
        AlertDialog(
            onDismissRequest = { pendingPc.value = null },
            containerColor = colors.surfaceElevated,
            title = { ChatGptDrawerSwitchQuestion(english, target, colors) },
            text = { ChatGptDrawerSwitchDescription(english, target, colors) },
            confirmButton = { ChatGptDrawerSwitchButton(onSwitchPc, target, onCloseDrawer, pendingPc, english, colors) },
            dismissButton = { ChatGptDrawerCancelButton(pendingPc, strings, colors) },
        )
    }
    if (moreDialog.value) {
        AlertDialog(
            onDismissRequest = { moreDialog.value = false },
            containerColor = colors.surfaceElevated,
            title = { ChatGptDrawerMoreText(english, colors) },
            text = { ChatGptDrawerActions(english, onOpenArchived, onCloseDrawer, onOpenCleanup, onOpenGit, moreDialog) },
            confirmButton = { TextButton(onClick = { moreDialog.value = false }) { Text(strings.close, color = colors.textSecondary) } },
        )
    }
}

/** 0 for today, 1 for yesterday, 2 for anything older. */
internal fun dayBucket(updatedAt: Long, now: Long = System.currentTimeMillis()): Int {
    fun day(ms: Long) = Calendar.getInstance().apply { timeInMillis = ms }.let { it.get(Calendar.YEAR) * 400 + it.get(Calendar.DAY_OF_YEAR) }
    val start = Calendar.getInstance().apply { timeInMillis = now; add(Calendar.DAY_OF_YEAR, -1) }.timeInMillis
    return when (day(updatedAt)) {
        day(now) -> 0
        day(start) -> 1
        else -> 2
    }
}

/** A row of the drawer: icon, label, an optional trailing note; [primary] makes it stand out. */
@Composable
internal fun GptDrawerAction(
    icon: ImageVector,
    label: String,
    primary: Boolean = false,
    trailing: String? = null,
    onClick: () -> Unit,
) {
    val c = LocalChatGptColors.current
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Icon(icon, null, Modifier.size(19.dp), tint = if (primary) c.textPrimary else c.textSecondary)
        Text(
            label, Modifier.weight(1f), color = c.textPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = if (primary) FontWeight.SemiBold else FontWeight.Normal),
        )
        if (trailing != null) Text(trailing, color = c.textTertiary, style = MaterialTheme.typography.labelSmall)
    }
}

/** The drawer's search box. */
@Composable
internal fun GptSearchField(query: String, onQueryChange: (String) -> Unit, placeholder: String, modifier: Modifier = Modifier) {
    val c = LocalChatGptColors.current
    Row(
        modifier.clip(RoundedCornerShape(12.dp)).background(c.surface).padding(horizontal = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Outlined.Search, null, Modifier.size(17.dp), tint = c.textTertiary)
        Spacer(Modifier.width(8.dp))
        Box(Modifier.weight(1f)) {
            if (query.isEmpty()) Text(placeholder, color = c.textTertiary, style = MaterialTheme.typography.bodyMedium)
            BasicTextField(
                value = query, onValueChange = onQueryChange, singleLine = true, modifier = Modifier.fillMaxWidth(),
                textStyle = MaterialTheme.typography.bodyMedium.copy(color = c.textPrimary), cursorBrush = SolidColor(c.textPrimary),
            )
        }
    }
}

/** A small heading between the drawer's sections, with an optional icon. */
@Composable
internal fun GptDrawerSection(label: String, icon: ImageVector? = null) {
    val c = LocalChatGptColors.current
    Row(Modifier.fillMaxWidth().padding(start = 10.dp, top = 12.dp, bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        if (icon != null) { Icon(icon, null, Modifier.size(13.dp), tint = c.textTertiary); Spacer(Modifier.width(6.dp)) }
        Text(label, color = c.textTertiary, style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold))
    }
}

/** The line shown when no chat is listed: none yet, or none matching the search. */
@Composable
internal fun EmptyState(strings: Strings, colors: ChatGptColors, query: String) {
    Text(
        if (query.isBlank()) strings.noChats else strings.noResults,
        Modifier.padding(horizontal = 10.dp, vertical = 14.dp), color = colors.textTertiary, style = MaterialTheme.typography.bodySmall,
    )
}

@Composable
internal fun ChatGptDrawerSpacerItem() = Spacer(Modifier.height(8.dp))

/** One chat in the drawer, opening it on tap; its menu pins, renames, archives or deletes it. */
@Composable
internal fun SessionRow(
    session: SessionSummary,
    state: RepoState,
    favorites: Set<String>,
    onOpenSession: (SessionSummary) -> Unit,
    onCloseDrawer: () -> Unit,
    onToggleFavorite: (String) -> Unit,
    onRename: (SessionSummary) -> Unit,
    onArchive: (SessionSummary, Boolean) -> Unit,
    onDelete: (SessionSummary) -> Unit,
) {
    val c = LocalChatGptColors.current
    val strings = LocalStrings.current
    val current = session.file == state.sessionFile
    val favorite = session.file in favorites
    val menu = remember { mutableStateOf(false) }
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(if (current) c.selected else c.sidebar)
            .clickable { onOpenSession(session); onCloseDrawer() }.padding(start = 10.dp, end = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (favorite) Icon(Icons.Outlined.PushPin, null, Modifier.size(13.dp).padding(end = 2.dp), tint = c.textTertiary)
        Text(
            strings.displayTitle(session.title), Modifier.weight(1f).padding(vertical = 9.dp), color = c.textPrimary,
            maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium,
        )
        if (current && state.streaming) com.lormenia.chat.ui.components.TypingDots(c.online)
        Box {
            GptIconButton(Icons.Outlined.MoreHoriz, strings.more, { menu.value = true }, tint = c.textTertiary, size = 30, iconSize = 16)
            DropdownMenu(expanded = menu.value, onDismissRequest = { menu.value = false }) {
                SessionMenuContent(
                    favorite, strings.lang == "en", c, menu, session,
                    { onToggleFavorite(session.file) }, { onRename(session) }, { onArchive(session, !session.archived) }, { onDelete(session) },
                )
            }
        }
    }
}

/**
 * A project: tap to fold its chats out or in; "+" starts a new chat in it; the menu renames,
 * hides or shows it again, removes it from the list or deletes its folder.
 */
@Composable
internal fun ProjectRow(
    project: Project,
    state: RepoState,
    expandedProjects: MutableState<Set<String>>,
    colors: ChatGptColors,
    onNewChat: (String?) -> Unit,
    onUnhideProject: (String) -> Unit,
    onHideProject: (String) -> Unit,
    onDeleteProject: (String, Boolean) -> Unit,
    renameProjectTarget: MutableState<Project?>,
    renameProjectName: MutableState<String>,
    favorites: Set<String>,
    onOpenSession: (SessionSummary) -> Unit,
    onCloseDrawer: () -> Unit,
    onToggleFavorite: (String) -> Unit,
    onRename: (SessionSummary) -> Unit,
    onArchive: (SessionSummary, Boolean) -> Unit,
    onDelete: (SessionSummary) -> Unit,
) {
    val strings = LocalStrings.current
    val expanded = project.id in expandedProjects.value
    val menu = remember { mutableStateOf(false) }
    Column {
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                .clickable(onClick = ChatGptDrawerProjectToggle(expanded, project, expandedProjects)).padding(start = 10.dp, end = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Outlined.Folder, null, Modifier.size(16.dp), tint = if (project.hidden) colors.textTertiary else colors.textSecondary)
            Spacer(Modifier.width(8.dp))
            Text(
                project.name, Modifier.weight(1f).padding(vertical = 9.dp), maxLines = 1, overflow = TextOverflow.Ellipsis,
                color = if (project.hidden) colors.textTertiary else colors.textPrimary, style = MaterialTheme.typography.bodyMedium,
            )
            GptIconButton(Icons.Outlined.Add, strings.newChatIn + " " + project.name, { onNewChat(project.path); onCloseDrawer() }, tint = colors.textTertiary, size = 30, iconSize = 16)
            Box {
                GptIconButton(Icons.Outlined.MoreHoriz, strings.more, { menu.value = true }, tint = colors.textTertiary, size = 30, iconSize = 16)
                DropdownMenu(expanded = menu.value, onDismissRequest = { menu.value = false }) {
                    ProjectRowMenu(
                        menu, project.id, project.hidden, colors,
                        onRename = { renameProjectTarget.value = project; renameProjectName.value = project.name },
                        onHide = { if (project.hidden) onUnhideProject(project.id) else onHideProject(project.id) },
                        onDeleteProject = onDeleteProject,
                    )
                }
            }
        }
        if (expanded) {
            val sessions = state.sessions.filter { CwdPath.same(it.cwd, project.path) }
            if (sessions.isEmpty()) {
                Text(strings.noChats, Modifier.padding(start = 34.dp, top = 4.dp, bottom = 6.dp), color = colors.textTertiary, style = MaterialTheme.typography.labelSmall)
            }
            sessions.forEach { s ->
                Box(Modifier.padding(start = 18.dp)) {
                    SessionRow(s, state, favorites, onOpenSession, onCloseDrawer, onToggleFavorite, onRename, onArchive, onDelete)
                }
            }
        }
    }
}

internal fun getCreateProjectName(state: MutableState<String>): String = state.value
internal fun setCreateProjectName(state: MutableState<String>, value: String) { state.value = value }
internal fun getCreateProjectPath(state: MutableState<String>): String = state.value
internal fun setCreateProjectPath(state: MutableState<String>, value: String) { state.value = value }
internal fun setShowFolderPicker(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setShowCreateProject(state: MutableState<Boolean>, value: Boolean) { state.value = value }
