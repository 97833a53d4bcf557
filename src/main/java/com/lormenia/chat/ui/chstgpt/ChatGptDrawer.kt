/*
 * Renders the navigation drawer that lists chat sessions and app shortcuts, and raises dialogs for
 * creating or renaming a project, picking a folder, choosing a PC profile and confirming a PC
 * switch. ChatGptDrawer keeps all transient UI state in remembered variables: search text, dialog
 * flags, the pending PC and expanded projects. On each recomposition it derives the favourite and
 * time-grouped history lists from RepoState. Actions such as opening, renaming, archiving,
 * deleting and switching go out through its callback parameters. The private composables below
 * draw single rows or headers and report taps back through lambdas.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.Archive
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Checklist
import androidx.compose.material.icons.outlined.CreateNewFolder
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material.icons.outlined.FolderOpen
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.MoreHoriz
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Terminal
import androidx.compose.material.icons.outlined.Translate
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lormenia.chat.data.AppSettings
import com.lormenia.chat.data.FileManagerRepository
import com.lormenia.chat.data.PcProfile
import com.lormenia.chat.data.Project
import com.lormenia.chat.data.RepoState
import com.lormenia.chat.data.SessionSummary
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.screens.PcFolderPickerDialog

/**
 * Takes sessions, projects and profiles as read-only inputs and reports user choices through
 * callbacks. The project callbacks and the archive, about and help openers default to no-ops. When
 * repository is null, the Browse button in the create-project dialog sets its flag, but no folder
 * picker appears.
 */
@Composable
fun ChatGptDrawer(
    state: RepoState,
    settings: AppSettings,
    repository: FileManagerRepository? = null,
    pcProfiles: List<PcProfile>,
    activePcId: String,
    favoriteIds: Set<String>,
    onClose: () -> Unit,
    onNewChat: (String) -> Unit,
    onCreateProject: (name: String, path: String?) -> Unit = { _, _ -> },
    onSelectProject: (String) -> Unit = {},
    onOpenProject: (String) -> Unit = {},
    onRenameProject: (oldPath: String, newName: String) -> Unit = { _, _ -> },
    onPinProject: (projectPath: String, pinned: Boolean) -> Unit = { _, _ -> },
    onOpenSession: (SessionSummary) -> Unit,
    onRename: (SessionSummary) -> Unit,
    onArchive: (SessionSummary, Boolean) -> Unit,
    onDelete: (SessionSummary) -> Unit,
    onToggleFavorite: (String) -> Unit,
    onSwitchPc: (String) -> Unit,
    onOpenPcs: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenFiles: () -> Unit,
    onOpenTasks: () -> Unit,
    onOpenTerminal: () -> Unit,
    onOpenArchive: () -> Unit = {},
    onOpenAbout: () -> Unit = {},
    onOpenHelp: () -> Unit = {},
) {
    // The palette and the string table come from composition locals, so whichever providers
    // enclose the drawer decide its colours and most of its text.
    val colors = LocalChatGptColors.current
    val s = LocalStrings.current
    // Only the exact value "en" counts as English. Any other language value selects the Norwegian
    // literals used in this function.
    val en = settings.language == "en"
    // This is null when no profile id equals activePcId, for example when pcProfiles is empty. The
    // footer then shows noPcConfigured, and the new-chat button passes an empty id.
    val active = pcProfiles.firstOrNull { it.id == activePcId }
    // The search text keeps filtering even after the search field is hidden, because toggling
    // showSearch removes only the field and never resets this value.
    var query by remember { mutableStateOf("") }
    var showCreateProject by remember { mutableStateOf(false) }
    // The name and folder fields survive between openings of the create dialog. Only its Cancel
    // button clears them, so confirming or tapping outside leaves the last text in place.
    var projectName by remember { mutableStateOf("") }
    var createProjectPath by remember { mutableStateOf("") }
    var showFolderPicker by remember { mutableStateOf(false) }
    // The projects section is currently hidden.
    val showProjectsSection = false
    var showRecentSection by remember { mutableStateOf(true) }
    // This doubles as the open flag and the subject of the rename dialog. Setting it to a project
    // opens the dialog, and setting it back to null closes it.
    var renameProjectTarget by remember { mutableStateOf<Project?>(null) }
    var showSearch by remember { mutableStateOf(false) }
    // Holds the paths of projects whose rows are expanded. Each project row click toggles its path
    // in or out of the set, and an expanded path shows an extra row that opens the folder.
    var expandedProjects by remember { mutableStateOf(emptySet<String>()) }
    var renameProjectText by remember { mutableStateOf("") }

    if (renameProjectTarget != null) {
        // Confirm trims the typed name and calls onRenameProject with the project's current path
        // only when the result is non-blank. The dialog closes either way, so a blank name simply
        // cancels. For example, "  Docs  " is sent as "Docs".
        AlertDialog(
            onDismissRequest = { renameProjectTarget = null },
            containerColor = colors.surfaceElevated,
            title = { Text(s.rename) },
            text = {
                OutlinedTextField(
                    value = renameProjectText,
                    onValueChange = { renameProjectText = it },
                    singleLine = true,
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = colors.background,
                        unfocusedContainerColor = colors.background,
                        disabledContainerColor = colors.background,
                        focusedTextColor = colors.textPrimary,
                        unfocusedTextColor = colors.textPrimary,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                        cursorColor = colors.textPrimary,
                    ),
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    val target = renameProjectTarget
                    val newName = renameProjectText.trim()
                    if (target != null && newName.isNotBlank()) onRenameProject(target.path, newName)
                    renameProjectTarget = null
                }) { Text(s.confirm) }
            },
            dismissButton = {
                TextButton(onClick = { renameProjectTarget = null }) {
                    Text(s.cancel, color = colors.textSecondary)
                }
            },
        )
    }

    if (showCreateProject) {
        // Confirm creates a project only for a non-blank trimmed name and then closes without
        // clearing the fields. Cancel closes and clears both fields, while tapping outside closes
        // and keeps them.
        AlertDialog(
            onDismissRequest = { showCreateProject = false },
            containerColor = colors.surfaceElevated,
            title = { Text(s.newProject) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedTextField(
                        value = projectName,
                        onValueChange = { projectName = it },
                        placeholder = { Text(s.projectNamePlaceholder) },
                        singleLine = true,
                        colors = TextFieldDefaults.colors(
                            focusedContainerColor = colors.background,
                            unfocusedContainerColor = colors.background,
                            disabledContainerColor = colors.background,
                            focusedTextColor = colors.textPrimary,
                            unfocusedTextColor = colors.textPrimary,
                            focusedPlaceholderColor = colors.textTertiary,
                            unfocusedPlaceholderColor = colors.textTertiary,
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent,
                            cursorColor = colors.textPrimary,
                        ),
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The folder can be typed by hand or filled by the picker. Both paths
                        // write to createProjectPath, so the picker's result can still be edited
                        // before confirming.
                        OutlinedTextField(
                            value = createProjectPath,
                            onValueChange = { createProjectPath = it },
                            placeholder = { Text(s.projectFolderPlaceholder, fontFamily = FontFamily.Monospace) },
                            singleLine = true,
                            modifier = Modifier.weight(1f),
                            colors = TextFieldDefaults.colors(
                                focusedContainerColor = colors.background,
                                unfocusedContainerColor = colors.background,
                                disabledContainerColor = colors.background,
                                focusedTextColor = colors.textPrimary,
                                unfocusedTextColor = colors.textPrimary,
                                focusedPlaceholderColor = colors.textTertiary,
                                unfocusedPlaceholderColor = colors.textTertiary,
                                focusedIndicatorColor = Color.Transparent,
                                unfocusedIndicatorColor = Color.Transparent,
                                cursorColor = colors.textPrimary,
                            ),
                        )
                        // This only raises the picker flag. The picker itself is drawn further
                        // down, outside this dialog, and only when a repository was supplied.
                        Button(
                            onClick = { showFolderPicker = true },
                            colors = ButtonDefaults.buttonColors(
                                containerColor = colors.surface,
                                contentColor = colors.textPrimary,
                            ),
                        ) { Text(s.projectBrowseFolders) }
                    }
                    Text(
                        s.projectPreset,
                        color = colors.textTertiary,
                        fontFamily = FontFamily.Monospace,
                        fontSize = 10.sp,
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    val name = projectName.trim()
                    if (name.isNotBlank()) {
                        // The path is trimmed and always passed as a string, so this call never
                        // supplies null for the path parameter even when the folder field is
                        // empty.
                        onCreateProject(name, createProjectPath.trim())
                    }
                    showCreateProject = false
                }) { Text(s.create) }
            },
            dismissButton = {
                TextButton(onClick = {
                    showCreateProject = false
                    projectName = ""
                    createProjectPath = ""
                }) {
                    Text(s.cancel, color = colors.textSecondary)
                }
            },
        )
    }

    // The picker opens at whatever the folder field currently holds. Confirming writes the chosen
    // path back into the field and leaves the create dialog open underneath, so the user returns
    // to it with the folder filled in.
    if (showFolderPicker && repository != null) {
        PcFolderPickerDialog(
            repository = repository,
            initialPath = createProjectPath,
            strings = LocalStrings.current,
            onConfirm = {
                showFolderPicker = false
                createProjectPath = it
            },
            onDismiss = { showFolderPicker = false },
        )
    }

    // These are declared after the drawer's other state but are read only by the dialogs emitted
    // after the sheet. When pendingPc is non-null, the switch confirmation is shown.
    var pcDialog by remember { mutableStateOf(false) }
    var moreDialog by remember { mutableStateOf(false) }
    var pendingPc by remember { mutableStateOf<PcProfile?>(null) }

    // The filtered list is cached and rebuilt only when the sessions list or the query changes.
    // Matching is case-insensitive on title, cwd or model. For example, the query "  api " becomes
    // "api" and matches a title "REST API notes".
    val rawFiltered = remember(state.sessions, query) {
        val q = query.trim()
        if (q.isBlank()) state.sessions
        else state.sessions.filter {
            it.title.contains(q, true) || it.cwd.contains(q, true) || it.model.contains(q, true)
        }
    }
    // Rebuilt on every recomposition from the current project list. The matching below compares
    // against these lowercased paths.
    val knownProjectKeys = state.projects.map { it.path.lowercase() }
    // A session counts as a project session when its lowercased cwd equals any project's
    // lowercased path or lies inside that folder. Case differences in paths never separate a
    // chat from its project.
    fun isProjectSession(summary: SessionSummary): Boolean {
        val cwd = summary.cwd.lowercase()
        return knownProjectKeys.any { key ->
            val base = key.trimEnd('/', '\\')
            cwd == base || cwd.startsWith("$base/") || cwd.startsWith("$base\\")
        }
    }
    val hasSearch = query.isNotBlank()
    // favoriteIds holds session file values. A favourite with zero messages is left out here, and
    // the next filter drops it from history too, so it appears nowhere.
    val favorites = rawFiltered
        .filter { it.file in favoriteIds && it.messageCount > 0 }
    // Favourites are excluded from history so each chat sits in at most one list. That also keeps
    // the LazyColumn keys below from colliding.
    val historyBase = rawFiltered
        .filter { it.file !in favoriteIds }
        .filter { it.messageCount > 0 }
    // Search must find old chats even when they live inside a project thread.
    // Project folders only hide regular chats while browsing unfiltered history.
    val recent = if (hasSearch) historyBase else historyBase.filterNot { isProjectSession(it) }
    // Each index pairs with its header text. Iterating this list, rather than the grouped map,
    // fixes the display order and skips buckets that have no chats.
    val timeSections = listOf(
        0 to s.today,
        1 to s.yesterday,
        2 to (if (en) "Previous 7 days" else "Siste 7 dager"),
        3 to s.older,
    )

    ModalDrawerSheet(
        modifier = Modifier.width(312.dp),
        drawerContainerColor = colors.sidebar,
        drawerContentColor = colors.textPrimary,
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // The new-chat button passes the active profile's id, or an empty id when no active
            // profile was found.
            GptDrawerHeader(
                title = s.chatsTitle,
                onClose = onClose,
                onNewChat = {
                    onNewChat(active?.id.orEmpty())
                },
            )

            Column(
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
                verticalArrangement = Arrangement.spacedBy(1.dp),
            ) {
                // Opens the create-project dialog with whatever name and folder text were left
                // from the last time it closed without Cancel.
                GptDrawerAction(Icons.Outlined.CreateNewFolder, s.newProject) {
                    showCreateProject = true
                }
                // Toggles both the search field and this row's highlighted background. Closing the
                // field keeps the current query applied to the lists.
                GptDrawerAction(Icons.Outlined.Search, s.searchChats, selected = showSearch) {
                    showSearch = !showSearch
                }
                GptDrawerAction(Icons.Outlined.Folder, if (en) "Files" else "Filer", onClick = onOpenFiles)
                GptDrawerAction(Icons.Outlined.Checklist, if (en) "Tasks" else "Oppgaver", onClick = onOpenTasks)
                GptDrawerAction(Icons.Outlined.Terminal, "Terminal", onClick = onOpenTerminal)
                GptDrawerAction(
                    Icons.Outlined.Settings,
                    if (en) "Settings" else "Innstillinger",
                    onClick = onOpenSettings,
                )
            }

            // Edits to this field flow into query, which re-keys the cached filter above. Each
            // keystroke therefore rebuilds the favourite and history lists.
            if (showSearch) {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    placeholder = { Text(s.searchChats) },
                    singleLine = true,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp),
                )
            }

            Spacer(Modifier.height(4.dp))

            // Buckets match the order of timeSections: today, yesterday, last 7 days, older.
            val now = System.currentTimeMillis()
            val dayMillis = 24L * 60 * 60 * 1000
            val grouped = recent.groupBy { item ->
                val days = (now - item.modified) / dayMillis
                when {
                    days < 1 -> 0
                    days < 2 -> 1
                    days < 7 -> 2
                    else -> 3
                }
            }

            // The weight makes the list take the height left between the header actions and the
            // footer, so the footer stays pinned at the bottom while the list scrolls.
            LazyColumn(
                modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                verticalArrangement = Arrangement.spacedBy(1.dp),
            ) {
                if (showProjectsSection) {
                    item(key = "projects_header") {
                        GptDrawerSection(s.projects, Icons.Outlined.FolderOpen)
                    }
                    if (state.projects.isEmpty()) {
                        item(key = "projects_empty") {
                            Text(
                                s.noProjectsYet,
                                color = colors.textTertiary,
                                fontSize = 11.sp,
                                modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                            )
                        }
                    } else {
                        // Project rows are keyed by path, and Compose rejects duplicate keys in
                        // one lazy list. Two projects with the same path would therefore fail
                        // here. A click both reports the selection and toggles expansion.
                        items(state.projects, key = { it.path }) { project ->
                            GptProjectRow(
                                name = project.name,
                                count = project.sessionCount,
                                onClick = {
                                    onSelectProject(project.path)
                                    expandedProjects = if (project.path in expandedProjects) {
                                        expandedProjects - project.path
                                    } else {
                                        expandedProjects + project.path
                                    }
                                },
                                onRename = {
                                    renameProjectTarget = project
                                    renameProjectText = project.name
                                },
                                onDelete = {},
                                projectId = project.id,
                                onPinChange = onPinProject,
                            )
                            // This extra row is emitted inside the same lazy item as the project
                            // row, so it expands and collapses together with it and needs no key
                            // of its own.
                            if (project.path in expandedProjects) {
                                GptDrawerAction(Icons.Outlined.FolderOpen, project.path) {
                                    onOpenProject(project.path)
                                }
                            }
                        }
                    }
                }

                // The Collapse link hides the whole recent block, favourites included. Only the
                // Expand item below then remains to bring it back.
                if (showRecentSection) {
                    item(key = "recent_header") {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Box(modifier = Modifier.weight(1f)) {
                                GptDrawerSection(
                                    s.recentChats,
                                    Icons.Outlined.History,
                                )
                            }
                            Text(
                                s.collapse,
                                color = colors.textTertiary,
                                fontSize = 10.sp,
                                modifier = Modifier
                                    .padding(end = 8.dp)
                                    .clickable { showRecentSection = false },
                            )
                        }
                    }
                }

                // Shown only when both the recent block and the projects block are hidden, so the
                // list still offers a way to restore the chats.
                if (!showRecentSection && !showProjectsSection) {
                    item(key = "recent_collapsed") {
                        Text(
                            s.expand,
                            color = colors.textTertiary,
                            fontSize = 11.sp,
                            modifier = Modifier
                                .padding(horizontal = 10.dp, vertical = 6.dp)
                                .clickable { showRecentSection = true },
                        )
                    }
                }

                if (showRecentSection) {
                    if (favorites.isNotEmpty()) {
                        item(key = "fav_header") { GptDrawerSection(s.favorites) }
                        // Keys carry a "fav_" prefix to keep them apart from history keys. A row
                        // is selected when the open session's file equals its file, so no row is
                        // selected when there is no open session. Archive passes the negation of
                        // the current flag, so it toggles.
                        items(favorites, key = { "fav_${it.file}" }) { item ->
                            GptSessionRow(
                                session = item,
                                selected = state.session?.sessionFile == item.file,
                                isOnline = item.live,
                                isFavorite = true,
                                onOpen = { onOpenSession(item) },
                                onToggleFavorite = { onToggleFavorite(item.file) },
                                onRename = { onRename(item) },
                                onArchive = { onArchive(item, !item.archived) },
                                onDelete = { onDelete(item) },
                            )
                        }
                    }

                    // A bucket with no chats gets neither a header nor rows. orEmpty covers bucket
                    // indices that groupBy never produced.
                    timeSections.forEach { (bucket, label) ->
                        val bucketItems = grouped[bucket].orEmpty()
                        if (bucketItems.isNotEmpty()) {
                            item(key = "hdr_${bucket}") { GptDrawerSection(label) }
                            // Keys include the bucket number and the file. Because each chat falls
                            // into exactly one bucket and favourites are excluded, a key repeats
                            // only if two sessions share a file value.
                            items(
                                bucketItems,
                                key = { "h_${bucket}_${it.file}" },
                            ) { item ->
                                GptSessionRow(
                                    session = item,
                                    selected = state.session?.sessionFile == item.file,
                                    isOnline = item.live,
                                    isFavorite = false,
                                    onOpen = { onOpenSession(item) },
                                    onToggleFavorite = { onToggleFavorite(item.file) },
                                    onRename = { onRename(item) },
                                    onArchive = { onArchive(item, !item.archived) },
                                    onDelete = { onDelete(item) },
                                )
                            }
                        }
                    }

                    // Adds a single header item after all bucket groups whenever the history list
                    // has at least one chat.
                    if (recent.isNotEmpty()) {
                        item(key = "more_chats") {
                            GptDrawerSection(s.allChats)
                        }
                    }

                    // The no-match message needs an active query and both lists empty. Without a
                    // query, an empty history shows no message at all. Chats hidden for having
                    // zero messages also count as non-matches here.
                    if (favorites.isEmpty() && recent.isEmpty() && hasSearch) {
                        item(key = "search_empty") {
                            Text(
                                s.noMatchingChats,
                                color = colors.textTertiary,
                                fontSize = 11.sp,
                                modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                            )
                        }
                    }
                }
            }

            HorizontalDivider(color = colors.border)
            // The footer shows the active profile's name, or noPcConfigured when activePcId
            // matches no profile. Its two taps open the PC list and the More menu.
            ChatGptFooter(
                activeName = active?.name ?: s.noPcConfigured,
                onClick = { pcDialog = true },
                onMoreClick = { moreDialog = true },
            )
        }
    }

    if (pcDialog) {
        // Lists every profile with its name and bridge URL, and marks the active one in bold with
        // a check. The Manage button closes this list before calling onOpenPcs, so the list is not
        // open when the management screen takes over.
        AlertDialog(
            onDismissRequest = { pcDialog = false },
            containerColor = colors.surfaceElevated,
            title = { Text(s.pcProfilesTitle) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    if (pcProfiles.isEmpty()) {
                        Text(s.noPcConfigured, color = colors.textSecondary)
                    } else {
                        pcProfiles.forEach { p ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(10.dp))
                                    .clickable {
                                        // Tapping the active profile just closes the list. Any
                                        // other profile is staged in pendingPc, which opens the
                                        // confirmation dialog on top and leaves this list open
                                        // behind it.
                                        if (p.id == activePcId) pcDialog = false else pendingPc = p
                                    }
                                    .padding(horizontal = 10.dp, vertical = 9.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween,
                            ) {
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(
                                        p.name,
                                        fontWeight = if (p.id == activePcId) FontWeight.SemiBold else FontWeight.Medium,
                                    )
                                    Text(
                                        p.bridgeUrl,
                                        color = colors.textTertiary,
                                        fontFamily = FontFamily.Monospace,
                                        fontSize = 10.sp,
                                    )
                                }
                                if (p.id == activePcId) {
                                    Icon(
                                        imageVector = Icons.Outlined.Check,
                                        contentDescription = null,
                                        tint = colors.textPrimary,
                                    )
                                }
                            }
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { pcDialog = false; onOpenPcs() }) {
                    Text(s.managePcProfiles, color = colors.textPrimary)
                }
            },
            dismissButton = {
                TextButton(onClick = { pcDialog = false }) {
                    Text(s.cancel, color = colors.textSecondary)
                }
            },
        )
    }

    if (moreDialog) {
        // Each action row closes this menu before calling its callback, so the menu is not open
        // behind the screen that callback opens.
        AlertDialog(
            onDismissRequest = { moreDialog = false },
            containerColor = colors.surfaceElevated,
            title = { Text(s.more) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(0.dp)) {
                    // Archived chats are filtered out of nothing here. This row only hands
                    // navigation to onOpenArchive, and any archived sessions still present in
                    // state.sessions appear in the lists above.
                    GptDrawerAction(Icons.Outlined.Archive, s.archivedChats) {
                        moreDialog = false
                        onOpenArchive()
                    }
                    GptDrawerAction(
                        Icons.Outlined.Translate,
                        if (en) "Language: English" else "Språk: Norsk",
                    ) { moreDialog = false }
                    GptDrawerAction(Icons.Outlined.Info, s.about) {
                        moreDialog = false
                        onOpenAbout()
                    }
                    GptDrawerAction(Icons.Outlined.HelpOutline, s.help) {
                        moreDialog = false
                        onOpenHelp()
                    }
                    GptDrawerAction(Icons.Outlined.AccountCircle, s.account) {}
                    GptDrawerAction(Icons.AutoMirrored.Outlined.Logout, s.signOut) {
                        moreDialog = false
                        onClose()
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { moreDialog = false }) {
                    Text(s.cancel, color = colors.textSecondary)
                }
            },
        )
    }

    // Drawn after the PC list, so it appears above it. Cancelling does not close the list dialog,
    // so it returns to it. Confirming switches, clears the pending target, closes the list and
    // closes the drawer.
    pendingPc?.let { target ->
        AlertDialog(
            onDismissRequest = { pendingPc = null },
            containerColor = colors.surfaceElevated,
            title = { Text(s.confirmSwitchPcTitle) },
            text = {
                Text(
                    "\"${target.name}\"\n${target.bridgeUrl}\n\n${s.confirmSwitchPcBody}",
                    color = colors.textSecondary,
                    fontSize = 13.sp,
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    onSwitchPc(target.id)
                    pendingPc = null
                    pcDialog = false
                    onClose()
                }) { Text(s.confirm) }
            },
            dismissButton = {
                TextButton(onClick = { pendingPc = null }) { Text(s.cancel) }
            },
        )
    }
}

/**
 * Clip comes before background and clickable so the fill and the touch ripple follow the rounded
 * shape. Padding comes after clickable so the padded area is part of the tap target. The selected
 * flag only changes the background, and selection state belongs to the caller.
 */
@Composable
private fun GptDrawerAction(
    icon: ImageVector,
    label: String,
    badge: String? = null,
    selected: Boolean = false,
    onClick: () -> Unit,
) {
    val colors = LocalChatGptColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(if (selected) colors.surface else Color.Transparent)
            .clickable { onClick() }
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = colors.textPrimary,
        )
        // The weight lets the label take the free width and shorten with an ellipsis, leaving room
        // for an optional badge at the end.
        Text(
            label,
            modifier = Modifier.weight(1f),
            color = colors.textPrimary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The badge is drawn only when one is given. No call in this function passes one, so
        // action rows currently show just an icon and a label.
        if (badge != null) {
            Text(
                badge,
                color = colors.textTertiary,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * Draws a small section header whose text is always shown uppercased, with an optional leading
 * icon. It has no click handling.
 */
@Composable
private fun GptDrawerSection(
    text: String,
    icon: ImageVector? = null,
) {
    val colors = LocalChatGptColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 8.dp, top = 10.dp, end = 8.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        if (icon != null) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(13.dp),
                tint = colors.textTertiary,
            )
        }
        Text(
            text.uppercase(),
            color = colors.textTertiary,
            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold),
        )
    }
}

/**
 * Keeps its own menu flag, so each project row opens its menu independently. Every menu item
 * closes the menu before calling out. Pin and Unpin are both always offered, and each passes
 * projectId with a fixed true or false, so this row does not track whether the project is pinned.
 * Labels here are English only.
 */
@Composable
private fun GptProjectRow(
    name: String,
    count: Int,
    onClick: () -> Unit,
    onRename: () -> Unit = {},
    onDelete: () -> Unit = {},
    projectId: String,
    onPinChange: (String, Boolean) -> Unit = { _, _ -> },
) {
    val colors = LocalChatGptColors.current
    var menuOpen by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .clickable { onClick() }
            .padding(start = 10.dp, top = 7.dp, end = 10.dp, bottom = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            name,
            modifier = Modifier.weight(1f),
            color = colors.textSecondary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodySmall,
        )
        // The session count is hidden when it is zero or negative.
        if (count > 0) {
            Text(
                count.toString(),
                color = colors.textTertiary,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // The Box anchors the dropdown to the glyph. The glyph's own clickable handles its tap, so
        // opening the menu does not also trigger the row's onClick.
        Box {
            Text(
                "\u22ef",
                modifier = Modifier.clickable { menuOpen = true },
                color = colors.textTertiary,
                style = MaterialTheme.typography.labelLarge,
            )
            DropdownMenu(
                expanded = menuOpen,
                onDismissRequest = { menuOpen = false },
                containerColor = colors.surfaceElevated,
            ) {
                DropdownMenuItem(
                    text = { Text("Rename", color = colors.textPrimary) },
                    onClick = {
                        menuOpen = false
                        onRename()
                    },
                )
                DropdownMenuItem(
                    text = { Text("Pin", color = colors.textPrimary) },
                    onClick = {
                        menuOpen = false
                        onPinChange(projectId, true)
                    },
                )
                DropdownMenuItem(
                    text = { Text("Unpin", color = colors.textPrimary) },
                    onClick = {
                        menuOpen = false
                        onPinChange(projectId, false)
                    },
                )
                DropdownMenuItem(
                    text = { Text("Delete", color = colors.textPrimary) },
                    onClick = {
                        menuOpen = false
                        onDelete()
                    },
                )
            }
        }
    }
}

/**
 * Draws one chat row. The caller decides selection, online state and favourite status, and this
 * composable holds only its menu flag. Every menu item closes the menu before invoking its
 * callback.
 */
@Composable
private fun GptSessionRow(
    session: SessionSummary,
    selected: Boolean,
    isOnline: Boolean,
    isFavorite: Boolean,
    onOpen: () -> Unit,
    onToggleFavorite: () -> Unit,
    onRename: () -> Unit,
    onArchive: () -> Unit,
    onDelete: () -> Unit,
) {
    val colors = LocalChatGptColors.current
    // The language here is read from the string table rather than from AppSettings, so these
    // labels follow whichever language LocalStrings provides.
    val en = LocalStrings.current.lang == "en"
    var menu by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(if (selected) colors.selected else Color.Transparent)
            .clickable { onOpen() }
            .padding(start = 10.dp, top = 8.dp, end = 2.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The status dot is drawn only for live sessions. When it is absent, the title starts at
        // the row's left padding.
        if (isOnline) {
            Box(
                Modifier
                    .size(6.dp)
                    .clip(CircleShape)
                    .background(colors.online),
            )
        }
        // A blank title, including one made only of spaces, is replaced by a fixed new-chat label
        // in the current language.
        val title = session.title.ifBlank { if (en) "New chat" else "Ny samtale" }
        Text(
            title,
            modifier = Modifier.weight(1f),
            color = if (selected) colors.textPrimary else colors.textSecondary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The Box anchors the dropdown to the more button, so the menu opens next to the row's
        // trailing edge.
        Box {
            GptIconButton(
                Icons.Outlined.MoreHoriz,
                if (en) "More" else "Mer",
                { menu = true },
                Modifier,
                colors.textTertiary,
                28,
                16,
            )
            DropdownMenu(
                expanded = menu,
                onDismissRequest = { menu = false },
                containerColor = colors.surfaceElevated,
            ) {
                // The label follows isFavorite as passed by the caller, while the action always
                // just toggles. A favourites row therefore offers removal, and a history row
                // offers adding.
                DropdownMenuItem(
                    text = {
                        Text(
                            if (isFavorite) {
                                if (en) "Remove from favorites" else "Fjern fra favoritter"
                            } else {
                                if (en) "Add to favorites" else "Legg til i favoritter"
                            },
                            color = colors.textPrimary,
                        )
                    },
                    onClick = {
                        menu = false
                        onToggleFavorite()
                    },
                )
                DropdownMenuItem(
                    text = { Text(if (en) "Rename" else "Gi nytt navn", color = colors.textPrimary) },
                    onClick = {
                        menu = false
                        onRename()
                    },
                )
                // The label reflects the session's current archived flag. The callback does not
                // take a value here, because the caller already passes the negated flag to
                // onArchive.
                DropdownMenuItem(
                    text = {
                        Text(
                            if (session.archived) {
                                if (en) "Unarchive" else "Gjenopprett"
                            } else {
                                if (en) "Archive" else "Arkiver"
                            },
                            color = colors.textPrimary,
                        )
                    },
                    onClick = {
                        menu = false
                        onArchive()
                    },
                )
                DropdownMenuItem(
                    text = { Text(if (en) "Delete" else "Slett", color = colors.textPrimary) },
                    onClick = {
                        menu = false
                        onDelete()
                    },
                )
            }
        }
    }
}
