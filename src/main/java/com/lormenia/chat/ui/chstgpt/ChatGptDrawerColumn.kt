/*
 * Builds the chat drawer as one composable column: a header naming the active PC, a new-chat
 * action, a search box, a scrolling list of projects, favourite chats and day-grouped chats, and a
 * bottom rail of shell shortcuts. Every value and callback comes in through the constructor, and
 * nothing here loads data. The MutableState holders are shared with the caller. The drawer flips
 * them for search text, the project fold-out, hidden-project visibility, rename targets and the PC
 * and More dialogs. Most taps run their callback first and then onClose, so the drawer shuts after
 * the action is handed off.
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
import androidx.compose.ui.unit.dp
import com.lormenia.chat.data.PcProfile
import com.lormenia.chat.data.Project
import com.lormenia.chat.data.RepoState
import com.lormenia.chat.data.SessionSummary
import com.lormenia.chat.ui.Strings

/**
 * Holds everything one drawer render needs. The favorites, groups and rest lists arrive already
 * built. The query is only used here to hide the projects section and to word the empty message,
 * not to filter those lists.
 */
internal class ChatGptDrawerColumn(
    private val strings: Strings,
    private val colors: ChatGptColors,
    private val onClose: () -> Unit,
    private val activePc: PcProfile?,
    private val english: Boolean,
    private val onNewChat: (String) -> Unit,
    private val state: RepoState,
    private val queryState: MutableState<String>,
    private val favorites: List<SessionSummary>,
    private val groups: List<Pair<Int, String>>,
    private val rest: List<SessionSummary>,
    private val projectsOpenState: MutableState<Boolean>,
    private val onCreateProject: (String) -> Unit,
    private val showHiddenProjectsState: MutableState<Boolean>,
    private val onUnhideProject: (String) -> Unit,
    private val onHideProject: (String) -> Unit,
    private val onDeleteProject: (String, Boolean) -> Unit,
    private val renameProjectTargetState: MutableState<Project?>,
    private val renameProjectNameState: MutableState<String>,
    private val onOpenSession: (SessionSummary) -> Unit,
    private val onToggleFavorite: (String) -> Unit,
    private val onRename: (SessionSummary) -> Unit,
    private val onArchive: (SessionSummary, Boolean) -> Unit,
    private val onDelete: (SessionSummary) -> Unit,
    private val favoriteIds: Set<String>,
    private val pcProfiles: List<PcProfile>,
    private val onOpenTasks: () -> Unit,
    private val onOpenTerminal: () -> Unit,
    private val onOpenFiles: () -> Unit,
    private val onOpenSettings: () -> Unit,
    private val pcDialogState: MutableState<Boolean>,
    private val moreDialogState: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        // statusBarsPadding keeps the header below the status bar, and fillMaxHeight lets the
        // weighted LazyColumn take whatever height the header, search box and rail leave over.
        Column(Modifier.fillMaxHeight().statusBarsPadding()) {
            // Header: brand mark + product name + active PC sub-line + close.
            Row(
                Modifier.fillMaxWidth().padding(start = 14.dp, end = 6.dp, top = 10.dp, bottom = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                NimayMark(size = 30)
                Column(Modifier.weight(1f)) {
                    Text("Nimay OMP", color = colors.textPrimary, style = MaterialTheme.typography.titleSmall)
                    // The sub-line falls back to a fixed phrase when there is no active PC or its
                    // name is blank. For example, a name of "  " shows "No PC selected" in English
                    // or "Ingen PC valgt" otherwise.
                    Text(
                        activePc?.name?.takeIf { it.isNotBlank() } ?: if (english) "No PC selected" else "Ingen PC valgt",
                        color = colors.textSecondary,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                        overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                    )
                }
                GptIconButton(icon = Icons.Outlined.Close, contentDescription = strings.close, onClick = onClose, tint = colors.textSecondary, buttonSize = 36, iconSize = 18)
            }

            // A new chat starts in the repo's current directory, state.cwd. Project rows below
            // pass their own path instead.
            GptDrawerAction(
                icon = Icons.Outlined.ChatBubbleOutline,
                label = strings.newChat,
                emphasized = true,
                onClick = { onNewChat(state.cwd); onClose() },
            )

            // Each keystroke is written straight into queryState, so the caller sees the same text
            // on its next recomposition.
            GptSearchField(
                value = queryState.value,
                onValueChange = { queryState.value = it },
                placeholder = strings.searchChats,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp).height(40.dp),
            )

            // weight(1f) gives the list all remaining space between the search field and the
            // bottom rail. Every item has a string key, and the prefixes differ per section so
            // keys from different sections never collide.
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(start = 8.dp, top = 4.dp, end = 8.dp, bottom = 8.dp),
                verticalArrangement = Arrangement.spacedBy(1.dp),
            ) {
                // Projects fold-out: hidden while the user is searching.
                if (queryState.value.isBlank() && state.projects.isNotEmpty()) {
                    item(key = "projects-header") {
                        ProjectsHeader(
                            projectsOpen = projectsOpenState.value,
                            onToggle = { projectsOpenState.value = !projectsOpenState.value },
                            onCreate = onCreateProject,
                            strings = strings,
                            colors = colors,
                        )
                    }
                    // Hidden projects count as displayable only while showHiddenProjectsState is
                    // true.
                    val displayed = state.projects
                        .filter { showHiddenProjectsState.value || !it.hidden }
                    if (projectsOpenState.value) {
                        // At most six projects are shown. With nine visible projects, the first
                        // six in list order appear and the rest are not reachable from here. Keys
                        // use the path, so paths must be unique within the list. Rename does not
                        // act directly: it stores the project as the rename target and seeds the
                        // name field with its name, or "" when the name is null.
                        items(displayed.take(6), key = { "project-${it.path}" }) { project ->
                            ProjectItem(
                                project = project,
                                onNewChat = { onNewChat(project.path); onClose() },
                                onUnhide = { onUnhideProject(project.path) },
                                onHide = { onHideProject(project.path) },
                                onDelete = { hard -> onDeleteProject(project.path, hard) },
                                onRename = { renameProjectTargetState.value = project; renameProjectNameState.value = project.name.orEmpty() },
                            )
                        }
                        // The show/hide toggle is checked against the full project list, not the
                        // filtered one. It stays available while hidden projects are filtered out,
                        // but it only appears when the fold-out is open.
                        if (state.projects.any { it.hidden }) {
                            item(key = "toggle-hidden-projects") {
                                HiddenProjectsToggle(
                                    shown = showHiddenProjectsState.value,
                                    onClick = { showHiddenProjectsState.value = !showHiddenProjectsState.value },
                                    colors = colors,
                                )
                            }
                        }
                    }
                }

                if (favorites.isNotEmpty()) {
                    item(key = "favorites-header") {
                        // Favourites always render with favorited = true. A row counts as running
                        // only when the repo status is "running" and its file matches
                        // state.sessionFile, so at most one chat file at a time is marked as
                        // running.
                        FavoritesHeader(english = english)
                    }
                    // The "fav-" prefix keeps these keys apart from "session-" keys, so the same
                    // file can sit in both sections without a duplicate-key clash.
                    items(favorites, key = { "fav-${it.file}" }) { session ->
                        FavoriteSessionItem(
                            session = session,
                            running = state.status == "running" && state.sessionFile == session.file,
                            favorited = true,
                            onClick = { onOpenSession(session); onClose() },
                            onFavorite = { onToggleFavorite(session.file) },
                            onRename = { onRename(session) },
                            onArchive = { onArchive(session, true) },
                            onDelete = { onDelete(session) },
                        )
                    }
                }

                // Each group pairs a day key with its label. A session from rest is listed under a
                // group when dayBucket of its updatedAt equals that key. Sessions matching no
                // group key are not shown. Groups with no sessions get no header. The groups order
                // sets the section order.
                groups.forEach { (dayKey, dayLabel) ->
                    val daySessions = rest.filter { dayBucket(it.updatedAt) == dayKey }
                    if (daySessions.isNotEmpty()) {
                        item(key = "bucket-$dayKey") { BucketHeader(dayLabel) }
                        // Unlike favourites, favourite state here comes from favoriteIds, so a row
                        // can show either state.
                        items(daySessions, key = { "session-${it.file}" }) { session ->
                            SessionRow(
                                session = session,
                                running = state.status == "running" && state.sessionFile == session.file,
                                favorited = session.file in favoriteIds,
                                onClick = { onOpenSession(session); onClose() },
                                onFavorite = { onToggleFavorite(session.file) },
                                onRename = { onRename(session) },
                                onArchive = { onArchive(session, true) },
                                onDelete = { onDelete(session) },
                            )
                        }
                    }
                }

                // The empty item appears only when both chat lists are empty, even if projects are
                // showing above it. With the query "abc", the message is noMatchingChatsFmt
                // formatted with "abc". With a blank query, noChatsYet is shown.
                if (rest.isEmpty() && favorites.isEmpty()) {
                    item(key = "empty") {
                        EmptyState(
                            message = if (queryState.value.isNotBlank()) strings.noMatchingChatsFmt.format(queryState.value)
                            else strings.noChatsYet,
                            colors = colors,
                        )
                    }
                }
                // This spacer is always the last list item, whatever sections came before it.
                item(key = "spacer") { ChatGptDrawerSpacer() }
            }

            GptDivider(horizontalPadding = 12)
            // Bottom rail: PC switcher first, then the shell surfaces.
            Column(Modifier.padding(horizontal = 8.dp, vertical = 6.dp)) {
                // Switching PC only sets pcDialogState and leaves the drawer open. The trailing
                // count shows only with two or more profiles: three profiles give "3", and one
                // profile gives no badge. Unlike the header, the label takes the name as-is, so
                // only a null name falls back to "Switch PC".
                GptDrawerAction(
                    icon = Icons.Outlined.Computer,
                    // Show the active PC; the multi-PC tally rides in the trailing slot.
                    label = activePc?.name ?: if (english) "Switch PC" else "Bytt PC",
                    trailing = if (pcProfiles.size > 1) pcProfiles.size.toString() else null,
                    onClick = { pcDialogState.value = true },
                )
                // Tasks, Terminal, Files and Settings call their callback and then close the
                // drawer.
                GptDrawerAction(icon = Icons.Outlined.GridView, label = if (english) "Tasks" else "Oppgaver", onClick = { onOpenTasks(); onClose() })
                GptDrawerAction(icon = Icons.Outlined.Terminal, label = "Terminal", onClick = { onOpenTerminal(); onClose() })
                GptDrawerAction(icon = Icons.Outlined.Folder, label = if (english) "Files" else "Filer", onClick = { onOpenFiles(); onClose() })
                GptDrawerAction(icon = Icons.Outlined.Settings, label = strings.settings, onClick = { onOpenSettings(); onClose() })
                // More only raises moreDialogState and keeps the drawer open, like the PC action.
                GptDrawerAction(icon = Icons.Outlined.MoreHoriz, label = if (english) "More" else "Mer", onClick = { moreDialogState.value = true })
            }
            GptDivider(horizontalPadding = 12)
            // The padding is applied before the height, so the bottom gap is the navigation bar
            // inset plus 6 dp.
            Spacer(Modifier.navigationBarsPadding().height(6.dp))
        }
    }
}
