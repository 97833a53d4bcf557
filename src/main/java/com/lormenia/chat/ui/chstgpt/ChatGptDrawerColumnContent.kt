/*
 * Renders the drawer column: a brand header naming the active PC, a new-chat action, a search
 * field, a scrolling list of projects, pinned sessions and day-grouped sessions, and a fixed
 * footer of actions. The caller builds the class with every list, state holder and callback, and
 * Content only reads these and writes back through the MutableState fields and lambdas. The
 * favorites and rest lists arrive already split; this code only sorts rest into sections using
 * groups and dayBucket. Navigation actions run their callback and then onClose, while dialog
 * actions only set a flag and leave the drawer open.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Computer
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.MoreHoriz
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Terminal
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.lormenia.chat.data.PcProfile
import com.lormenia.chat.data.Project
import com.lormenia.chat.data.RepoState
import com.lormenia.chat.data.SessionSummary
import com.lormenia.chat.ui.Strings

/**
 * Rebuilt from parameters rather than holding its own state, so everything shown reflects whatever
 * the MutableState holders contain at composition; writes to query, projectsOpen, pcDialog and
 * moreDialog are seen by the caller.
 */
internal class ChatGptDrawerColumnContent(
    private val strings: Strings,
    private val colors: ChatGptColors,
    private val onClose: () -> Unit,
    private val activePc: PcProfile?,
    private val english: Boolean,
    private val onNewChat: (String?) -> Unit,
    private val state: RepoState,
    private val query: MutableState<String>,
    private val favorites: List<SessionSummary>,
    private val groups: List<Pair<Int, String>>,
    private val rest: List<SessionSummary>,
    private val projectsOpen: MutableState<Boolean>,
    private val showCreateProject: MutableState<Boolean>,
    private val showHiddenProjects: MutableState<Boolean>,
    private val expandedProjects: MutableState<Set<String>>,
    private val onUnhideProject: (String) -> Unit,
    private val onHideProject: (String) -> Unit,
    private val onDeleteProject: (String, Boolean) -> Unit,
    private val renameProjectTarget: MutableState<Project?>,
    private val renameProjectName: MutableState<String>,
    private val favoriteIds: Set<String>,
    private val onOpenSession: (SessionSummary) -> Unit,
    private val onToggleFavorite: (String) -> Unit,
    private val onRename: (SessionSummary) -> Unit,
    private val onArchive: (SessionSummary, Boolean) -> Unit,
    private val onDelete: (SessionSummary) -> Unit,
    private val pcProfiles: List<PcProfile>,
    private val onOpenTasks: () -> Unit,
    private val onOpenTerminal: () -> Unit,
    private val onOpenFiles: () -> Unit,
    private val onOpenSettings: () -> Unit,
    private val pcDialog: MutableState<Boolean>,
    private val moreDialog: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        // fillMaxHeight lets the LazyColumn's weight(1f) take whatever height remains between the
        // header and the footer, so the footer stays pinned at the bottom; statusBarsPadding keeps
        // the brand row below the status bar.
        Column(Modifier.fillMaxHeight().statusBarsPadding()) {
            // Brand row with close.
            Row(
                Modifier.fillMaxWidth().padding(start = 14.dp, top = 10.dp, end = 6.dp, bottom = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                NimayMark(30)
                // Weight 1f pushes the close button to the end of the row and lets long PC names
                // ellipsize instead of squeezing the button.
                Column(modifier = Modifier.weight(1f)) {
                    Text("Lumen Chat", color = colors.textPrimary, style = MaterialTheme.typography.titleSmall)
                    Text(
                        activePc?.name?.ifBlank { null } ?: if (english) "No PC selected" else "Ingen PC valgt",
                        color = colors.textSecondary,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                GptIconButton(
                    Icons.Outlined.Close,
                    strings.close,
                    onClose,
                    tint = colors.textSecondary,
                    size = 36,
                    iconSize = 18,
                )
            }

            // New chat action.
            GptDrawerAction(Icons.Outlined.ChatBubbleOutline, strings.newChat, primary = true) {
                // state.cwd is passed as is, so it may be null; the drawer closes only after the
                // callback runs.
                onNewChat(state.cwd)
                onClose()
            }

            // Search.
            GptSearchField(
                query = query.value,
                onQueryChange = { query.value = it },
                placeholder = strings.searchChats,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 6.dp)
                    .height(40.dp),
            )

            // Session list.
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(start = 8.dp, top = 4.dp, end = 8.dp, bottom = 8.dp),
                verticalArrangement = Arrangement.spacedBy(1.dp),
            ) {
                // The projects section appears only while the search query is blank, so a search
                // shows only session results.
                if (query.value.isBlank()) {
                    item(key = "projects-header") {
                        with(ChatGptDrawerProjectsHeader(projectsOpen, colors, strings, showCreateProject)) { invoke() }
                    }
                    // Hidden projects are filtered out unless showHiddenProjects is on.
                    val visibleProjects =
                        state.projects.filter { project -> showHiddenProjects.value || !project.hidden }
                    if (projectsOpen.value) {
                        // At most the first 8 visible projects are listed. Keys are prefixed with
                        // "project-" so they cannot collide with session keys; LazyColumn requires
                        // keys to be unique across all items.
                        items(visibleProjects.take(8), key = { project -> "project-${project.path}" }) { project ->
                            ProjectRow(
                                project = project,
                                state = state,
                                expandedProjects = expandedProjects,
                                colors = colors,
                                onNewChat = onNewChat,
                                onUnhideProject = onUnhideProject,
                                onHideProject = onHideProject,
                                onDeleteProject = onDeleteProject,
                                renameProjectTarget = renameProjectTarget,
                                renameProjectName = renameProjectName,
                                favorites = favoriteIds,
                                onOpenSession = onOpenSession,
                                onCloseDrawer = onClose,
                                onToggleFavorite = onToggleFavorite,
                                onRename = onRename,
                                onArchive = onArchive,
                                onDelete = onDelete,
                            )
                        }
                        // The toggle depends on whether any project is hidden, not on the filtered
                        // list, so it stays available to hide them again once shown. It appears
                        // only while the projects section is open.
                        if (state.projects.any { it.hidden }) {
                            item(key = "toggle-hidden-projects") {
                                with(HiddenProjectsToggleItem(showHiddenProjects, colors)) { Content() }
                            }
                        }
                    }
                }
                if (favorites.isNotEmpty()) {
                    // The pinned header text is chosen by the english flag rather than by strings.
                    item(key = "favorites-header") { with(PinnedSectionHeader(english)) { Content() } }
                    // The "fav-" prefix differs from the "session-" prefix below, so a session
                    // present in both favorites and rest still gets two distinct keys.
                    items(favorites, key = { session -> "fav-${session.file}" }) { session ->
                        SessionRow(
                            session = session,
                            state = state,
                            favorites = favoriteIds,
                            onOpenSession = onOpenSession,
                            onCloseDrawer = onClose,
                            onToggleFavorite = onToggleFavorite,
                            onRename = onRename,
                            onArchive = onArchive,
                            onDelete = onDelete,
                        )
                    }
                }
                // Section order follows the order of groups. For each entry, rest is filtered to
                // sessions whose dayBucket(updatedAt) equals the entry's key; if dayBucket gives 1
                // for a session and groups holds (1, label), that session is listed under label. A
                // session whose bucket matches no key is not shown, and a group with no sessions
                // gets no header.
                groups.forEach { (key, label) ->
                    val bucket = rest.filter { dayBucket(it.updatedAt) == key }
                    if (bucket.isNotEmpty()) {
                        item(key = "bucket-$key") { with(SectionHeaderItem(label)) { invoke() } }
                        items(bucket, key = { session -> "session-${session.file}" }) { session ->
                            SessionRow(
                                session = session,
                                state = state,
                                favorites = favoriteIds,
                                onOpenSession = onOpenSession,
                                onCloseDrawer = onClose,
                                onToggleFavorite = onToggleFavorite,
                                onRename = onRename,
                                onArchive = onArchive,
                                onDelete = onDelete,
                            )
                        }
                    }
                }
                // The empty state depends only on the two session lists, so it can appear below a
                // visible projects section. The current query is passed along for EmptyState to
                // use.
                if (rest.isEmpty() && favorites.isEmpty()) {
                    item(key = "empty") { EmptyState(strings, colors, query.value) }
                }
                // Trailing item that always ends the list, after sessions or the empty state.
                item(key = "spacer") { ChatGptDrawerSpacerItem() }
            }

            // Bottom actions.
            GptDivider(horizontalPadding = 12)
            Column(Modifier.padding(horizontal = 8.dp, vertical = 6.dp)) {
                // When activePc is null, the localized "Switch PC" label is shown. The trailing
                // count appears only with more than one profile: 3 profiles show "3", while 1
                // shows nothing. Tapping sets pcDialog and does not close the drawer.
                GptDrawerAction(
                    Icons.Outlined.Computer,
                    activePc?.name ?: (if (english) "Switch PC" else "Bytt PC"),
                    trailing = if (pcProfiles.size > 1) pcProfiles.size.toString() else null,
                ) { pcDialog.value = true }
                // Each navigation action runs its callback before onClose, in that order.
                GptDrawerAction(Icons.Outlined.GridView, if (english) "Tasks" else "Oppgaver") {
                    onOpenTasks()
                    onClose()
                }
                // The "Terminal" label is the same in both languages.
                GptDrawerAction(Icons.Outlined.Terminal, "Terminal") {
                    onOpenTerminal()
                    onClose()
                }
                GptDrawerAction(Icons.Outlined.Folder, if (english) "Files" else "Filer") {
                    onOpenFiles()
                    onClose()
                }
                // Settings takes its label from strings, unlike the neighbouring actions, which
                // switch on english.
                GptDrawerAction(Icons.Outlined.Settings, strings.settings) {
                    onOpenSettings()
                    onClose()
                }
                // Like the PC action, "More" only raises a dialog flag and keeps the drawer open.
                GptDrawerAction(Icons.Outlined.MoreHoriz, if (english) "More" else "Vis flere") {
                    moreDialog.value = true
                }
            }
            GptDivider(horizontalPadding = 12)
            // Adds the navigation bar inset plus 6dp, so the last divider clears the system
            // navigation bar.
            Spacer(Modifier.navigationBarsPadding().height(6.dp))
        }
    }
}
