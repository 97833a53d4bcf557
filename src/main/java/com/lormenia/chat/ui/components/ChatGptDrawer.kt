/*
 * Builds the side drawer of the chat screen as one fixed-width column with three stacked zones: a
 * top area with new-chat, PC, active-bridge and search cards, a scrolling list in the middle, and
 * a cleanup row plus a strip of icon buttons at the bottom. All data comes from the RepoState
 * passed in, and every user action is handed back through the callback parameters. Most entries
 * call their callback and then onCloseDrawer, in that order. Search text and the set of expanded
 * projects are local UI state that decide which sections the middle list shows. SessionRowCompact
 * draws each session row, and it shows ActiveSessionIndicator for the session tied to the active
 * bridge.
 */
package com.lormenia.chat.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.lormenia.chat.data.ActiveBridgeSession
import com.lormenia.chat.data.CwdPath
import com.lormenia.chat.data.RepoState
import com.lormenia.chat.data.SessionSummary
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.theme.nimayAccent
import com.lormenia.chat.ui.theme.nimayDivider
import com.lormenia.chat.ui.theme.nimayInput
import com.lormenia.chat.ui.theme.nimaySidebar
import com.lormenia.chat.ui.theme.nimayTextPrimary
import com.lormenia.chat.ui.theme.nimayTextSecondary

@Composable
fun ChatGptDrawerContent(
    state: RepoState,
    currentSessionFile: String,
    pcName: String,
    onOpenSession: (SessionSummary) -> Unit,
    onNewChat: (cwd: String?) -> Unit,
    onSelectProject: (cwd: String?) -> Unit,
    onOpenModelPicker: () -> Unit,
    onRename: (SessionSummary) -> Unit,
    onArchive: (SessionSummary, Boolean) -> Unit,
    onDelete: (SessionSummary) -> Unit,
    onOpenSettings: () -> Unit,
    onOpenFiles: () -> Unit,
    onOpenPcs: () -> Unit,
    onOpenTasks: () -> Unit,
    onOpenTerminal: () -> Unit,
    onOpenGit: () -> Unit,
    onReconnect: () -> Unit,
    onOpenActiveChat: () -> Unit,
    onOpenCleanup: () -> Unit,
    onOpenProjectHistory: (projectCwd: String?) -> Unit,
    loadActiveBridge: suspend () -> ActiveBridgeSession?,
    isRunning: Boolean,
    onToggleFavorite: (String) -> Unit,
    isFavorite: (String) -> Boolean,
    onCloseDrawer: () -> Unit,
) {
    // Localised labels come from the composition local, so the drawer must be composed under a
    // provider of LocalStrings.
    val strings = LocalStrings.current
    // The search text drives the whole middle list: any non-blank value swaps the normal sections
    // for search hits.
    var query by remember { mutableStateOf("") }
    var searchActive by remember { mutableStateOf(false) }
    // Holds the paths of the projects whose session lists are unfolded. It uses plain remember, so
    // it is lost when the drawer leaves composition.
    var expandedProjects by remember { mutableStateOf<Set<String?>>(emptySet()) }
    val listState = rememberLazyListState()
    // Read once per recomposition and shared by the bridge card and every session row, so they all
    // agree on which session is live.
    val activeBridge = state.activeBridgeSession

    // Nylige samtaler (alle prosjekter, siste 5)
    val recentSessions = remember(state.sessions) {
        state.sessions.take(5)
    }

    // Bokmerker (på tvers av prosjekter)
    val favoriteSessions = state.sessions.filter { isFavorite(it.file) }

    // Søketreff i tittel eller mappe
    val searchResults = remember(state.sessions, query) {
        // A blank or whitespace-only query gives no results. It also leaves the list in normal
        // mode, because the LazyColumn below checks isNotBlank on the same query.
        if (query.isBlank()) {
            emptyList()
        } else {
            // A session matches when its title or its cwd contains the query, ignoring case. A
            // null title never matches through the title, because null == true is false. For
            // example, the query "app" matches the title "My App" or a cwd ending in "/apps".
            state.sessions.filter { s ->
                (s.title?.contains(query, ignoreCase = true) == true) ||
                    s.cwd.contains(query, ignoreCase = true)
            }
        }
    }

    // The 310dp column sits below the status bar and above the navigation bar. Only the LazyColumn
    // gets weight, so the top cards and the bottom buttons keep their natural height and the list
    // takes whatever height is left.
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .width(310.dp)
            .background(nimaySidebar)
            .statusBarsPadding()
            .navigationBarsPadding(),
    ) {
        // === Topp-sone ===
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Ny chat
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(42.dp)
                    .border(1.dp, nimayDivider, RoundedCornerShape(10.dp))
                    .clip(RoundedCornerShape(10.dp))
                    .clickable { onNewChat(state.cwd); onCloseDrawer() },
                shape = RoundedCornerShape(10.dp),
                color = nimayInput,
            ) {
                // The surface around this row starts a chat in state.cwd and then closes the
                // drawer.
                Row(
                    Modifier.padding(horizontal = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Icon(OmpIcons.newChat, null, modifier = Modifier.size(18.dp), tint = nimayTextPrimary)
                    Text(strings.newChat, color = nimayTextPrimary, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.labelLarge)
                }
            }

            // Valgt PC
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .clickable { onOpenPcs(); onCloseDrawer() }
                    .border(1.dp, nimayDivider, RoundedCornerShape(10.dp))
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                shape = RoundedCornerShape(10.dp),
                color = nimayInput,
            ) {
                // The whole card is clickable and opens the PC list, so this inner content needs
                // no click handling of its own.
                DrawerPcCard(state, pcName, strings)
            }

            // The bridge card is always drawn, but its click only acts when an active bridge
            // session exists, so tapping the empty card does nothing. Clip comes before clickable
            // so the ripple keeps the rounded shape, and padding comes after so the padding is
            // part of the tap area.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .clickable {
                        if (activeBridge != null) {
                            onOpenActiveChat()
                            onCloseDrawer()
                        }
                    }
                    .border(1.dp, nimayDivider, RoundedCornerShape(10.dp))
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                shape = RoundedCornerShape(10.dp),
                color = Color.Transparent,
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // If activeBridge is null, the safe call yields null and the comparison is
                    // false, so the second label is used.
                    val bridgeLabel = if (activeBridge?.source == "omp-tui") "Aktiv pÃ¥ PC-en" else "Aktiv i Bridge"
                    Text(
                        bridgeLabel,
                        color = nimayAccent, fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    if (activeBridge != null) {
                        val bridge = activeBridge
                        // Looks up the full session summary by file path so the card can show its
                        // title and cwd. If the file is not in state.sessions, the card falls back
                        // to the bridge's own fields.
                        val session = state.sessions.find { it.file == bridge.sessionFile }
                        // A missing, empty or blank title falls back to the bridge's sessionId.
                        Text(
                            session?.title?.takeIf { it.isNotBlank() } ?: bridge.sessionId,
                            color = nimayTextPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis,
                            style = MaterialTheme.typography.labelMedium,
                        )
                        // Prefers the summary's cwd and uses the bridge's cwd only when no
                        // matching summary was found.
                        Text(
                            session?.cwd ?: bridge.cwd,
                            color = nimayTextSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    } else {
                        Text(
                            "Ingen aktiv Bridge-samtale",
                            color = nimayTextSecondary,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }

            // Søk
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(38.dp)
                    .border(1.dp, nimayDivider, RoundedCornerShape(10.dp)),
                shape = RoundedCornerShape(10.dp),
                color = nimayInput,
            ) {
                // The field reports each edit through the lambda, which writes it into query and
                // so re-runs the searchResults filter.
                DrawerSearchField(query, strings) { query = it }
            }
        }

        HorizontalDivider(color = nimayDivider, thickness = 1.dp)

        // === Midt-sone - scrollbar ===
        LazyColumn(
            modifier = Modifier.weight(1f),
            state = listState,
            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Search mode and normal mode are exclusive: while the query has text, the recent,
            // bookmark and project sections are not emitted at all.
            if (query.isNotBlank()) {
                // LazyColumn keys must be unique, and the file path is unique within one filtered
                // list, so it is used as is.
                items(searchResults, key = { it.file }) { s ->
                    SessionRowCompact(
                        s,
                        currentSessionFile = currentSessionFile,
                        activeBridgeFile = state.activeBridgeSession?.sessionFile,
                        animatedActive = isRunning,
                        isWorking = isRunning,
                        onOpenSession = onOpenSession,
                        onCloseDrawer = onCloseDrawer,
                        onToggleFavorite = onToggleFavorite,
                        isFavorite = isFavorite,
                    )
                }
                // The empty message is added as its own item after the zero hits, so the list
                // never looks blank during a search.
                if (searchResults.isEmpty()) {
                    item {
                        Text(
                            strings.noSessionsFound,
                            color = nimayTextSecondary, style = MaterialTheme.typography.labelSmall,
                            modifier = Modifier.padding(12.dp),
                        )
                    }
                }
            } else {
                // === Nylige samtaler ===
                item {
                    SectionHeader("Nylige samtaler")
                }
                // Recent rows use the bare file path as their key, and bookmark rows below use a
                // "fav:" prefix. A session that is both recent and bookmarked therefore appears
                // twice without two items sharing a key.
                items(recentSessions, key = { it.file }) { s ->
                    SessionRowCompact(
                        s,
                        currentSessionFile = currentSessionFile,
                        activeBridgeFile = state.activeBridgeSession?.sessionFile,
                        animatedActive = isRunning,
                        isWorking = isRunning,
                        onOpenSession = onOpenSession,
                        onCloseDrawer = onCloseDrawer,
                        onToggleFavorite = onToggleFavorite,
                        isFavorite = isFavorite,
                    )
                }
                // === Bokmerker ===
                if (favoriteSessions.isNotEmpty()) {
                    item {
                        SectionHeader("Bokmerker")
                    }
                    // The prefix keeps these keys apart from the recent-section keys for the same
                    // file.
                    items(favoriteSessions, key = { "fav:" + it.file }) { s ->
                        SessionRowCompact(
                            s,
                            currentSessionFile = currentSessionFile,
                            activeBridgeFile = state.activeBridgeSession?.sessionFile,
                            animatedActive = isRunning,
                            isWorking = isRunning,
                            onOpenSession = onOpenSession,
                            onCloseDrawer = onCloseDrawer,
                            onToggleFavorite = onToggleFavorite,
                            isFavorite = isFavorite,
                        )
                    }
                }
                // === Prosjekter ===
                item {
                    SectionHeader("Prosjekter")
                }
                // Each project is one lazy item. Its expanded sessions are drawn inside it with
                // forEach instead of as separate lazy items, so a large project is composed all at
                // once when it is opened.
                items(state.projects, key = { it.path }) { project ->
                    Column {
                        val pCwd = project.path
                        // Membership in the set decides both the folder icon and whether the
                        // session list below is drawn.
                        val isOpen = pCwd in expandedProjects
                        // Sessions are matched to a project by exact cwd equality and sorted
                        // newest first. A lastActivity that is not a number counts as 0, so it
                        // sorts last: "1800", "abc", "1700" order as 1800, 1700, abc.
                        val projectSessions = remember(state.sessions, pCwd) {
                            state.sessions
                                .filter { it.cwd == pCwd }
                                .sortedByDescending { it.lastActivity.toLongOrNull() ?: 0L }
                        }
                        // Tapping the row body opens the project's history and closes the drawer.
                        // Only the folder button toggles expansion in place.
                        Surface(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(8.dp))
                                .clickable {
                                    // The project path is passed as is, in the same form the
                                    // sessions were matched against above.
                                    onOpenProjectHistory(pCwd)
                                    onCloseDrawer()
                                },
                            shape = RoundedCornerShape(8.dp),
                            color = Color.Transparent,
                        ) {
                            Row(
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                // This button sits inside the clickable surface. Its own click
                                // consumes the tap, so folding a project does not also open its
                                // history. Adding or removing the path replaces the set with a new
                                // one, which triggers recomposition.
                                IconButton(
                                    onClick = { expandedProjects = if (isOpen) expandedProjects - pCwd else expandedProjects + pCwd },
                                    modifier = Modifier.size(20.dp),
                                ) {
                                    Icon(
                                        if (isOpen) Icons.Default.FolderOpen else Icons.Default.Folder,
                                        contentDescription = if (isOpen) strings.collapseProject else strings.expandProject,
                                        modifier = Modifier.size(16.dp), tint = nimayTextSecondary
                                    )
                                }
                                // When displayName gives a blank string for this path, the generic
                                // "no project picked" label is shown instead.
                                Text(
                                    CwdPath.displayName(pCwd).ifBlank { strings.noProjectPicked },
                                    color = nimayTextSecondary,
                                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                                    modifier = Modifier.weight(1f),
                                    style = MaterialTheme.typography.labelMedium,
                                )
                                Text(
                                    "âžœ", color = nimayTextSecondary,
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                        }
                        // Rows are drawn only for open projects. An open project with no matching
                        // sessions shows an indented note instead.
                        if (isOpen) {
                            projectSessions.forEach { s ->
                                SessionRowCompact(
                                    s,
                                    currentSessionFile = currentSessionFile,
                                    activeBridgeFile = state.activeBridgeSession?.sessionFile,
                                    animatedActive = isRunning,
                                    isWorking = isRunning,
                                    onOpenSession = onOpenSession,
                                    onCloseDrawer = onCloseDrawer,
                                    onToggleFavorite = onToggleFavorite,
                                    isFavorite = isFavorite,
                                )
                            }
                            if (projectSessions.isEmpty()) {
                                Text(
                                    strings.noSessionsInProject,
                                    modifier = Modifier.padding(start = 32.dp, bottom = 6.dp),
                                    color = nimayTextSecondary, style = MaterialTheme.typography.labelSmall
                                )
                            }
                        }
                    }
                }
                // This message follows the "Prosjekter" header, so the section is never left
                // empty.
                if (state.projects.isEmpty()) {
                    item {
                        Text(
                            strings.noProjects,
                            modifier = Modifier.padding(12.dp),
                            color = nimayTextSecondary, style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }
        }

        // === Opprydding ===
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onOpenCleanup(); onCloseDrawer() }
                .padding(horizontal = 14.dp, vertical = 6.dp),
            color = Color.Transparent,
        ) {
            // The cleanup row sits outside the LazyColumn, so it stays visible while the middle
            // list scrolls. Tapping it opens cleanup and closes the drawer.
            Row(Modifier.padding(vertical = 6.dp, horizontal = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("Opprydding", color = nimayTextSecondary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelSmall)
                    Text("Rydd opp i gamle sesjoner og data", color = nimayTextSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelSmall)
                }
                Text("➜", color = nimayTextSecondary, style = MaterialTheme.typography.labelSmall)
            }
        }

        // Separates the fixed cleanup row from the icon strip at the bottom.
        HorizontalDivider(color = nimayDivider, thickness = 1.dp)

        // === Bunn-paneler - kompakte ikon-knapper ===
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            // Unlike the top cards and session rows, these buttons call only their callback here
            // and not onCloseDrawer.
            BottomIcon(Icons.Default.Settings, strings.settings) { onOpenSettings() }
            BottomIcon(OmpIcons.folder, strings.fileManagerTitle) { onOpenFiles() }
            BottomIcon(Icons.Default.Computer, "PC-er") { onOpenPcs() }
            BottomIcon(Icons.Default.List, "Oppgaver") { onOpenTasks() }
            BottomIcon(OmpIcons.terminal, strings.terminal) { onOpenTerminal() }
            BottomIcon(OmpIcons.git, "Git") { onOpenGit() }
        }
    }
}

// -- Subkomposer ---------------------------------------------------------

@Composable
private fun SectionHeader(text: String) {
    // Extra top padding separates each section from the rows of the section above it.
    Text(
        text,
        modifier = Modifier.padding(start = 8.dp, top = 10.dp, end = 0.dp, bottom = 4.dp),
        color = nimayTextSecondary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * Draws one tappable session row. Tapping it opens the session and closes the drawer, in that
 * order. The favourite button toggles the bookmark only. The row is highlighted when it is the
 * current session, and it gets the animated ring when it is the active bridge's session.
 */
@Composable
private fun SessionRowCompact(
    session: SessionSummary,
    currentSessionFile: String,
    activeBridgeFile: String?,
    animatedActive: Boolean,
    isWorking: Boolean,
    onOpenSession: (SessionSummary) -> Unit,
    onCloseDrawer: () -> Unit,
    onToggleFavorite: (String) -> Unit,
    isFavorite: (String) -> Boolean,
) {
    // "Current" means the session open in the chat view, which can differ from activeBridgeFile.
    // The two checks are independent, so a row can be highlighted, ringed, both or neither.
    val isActive = session.file == currentSessionFile
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .clickable { onOpenSession(session); onCloseDrawer() },
        shape = RoundedCornerShape(8.dp),
        color = if (isActive) nimayInput else Color.Transparent,
    ) {
        Row(
            Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Bokmerke-knapp — alltid synlig
            IconButton(onClick = { onToggleFavorite(session.file) }, modifier = Modifier.size(24.dp)) {
                // The icon asks isFavorite on every recomposition, and the toggle callback only
                // reports the file path, so the new look depends on the caller updating whatever
                // isFavorite reads.
                FavoriteToggleIcon(isFavorite, session)
            }
            // Only the row whose file equals the active bridge's file gets the ring. The drawer
            // passes isRunning for both flags, so from here the ring is either still or spinning
            // at its faster speed.
            if (session.file == activeBridgeFile) {
                ActiveSessionIndicator(running = animatedActive, working = isWorking)
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                // A null or blank title falls back to the last path segment of the file, so
                // "a/b/chat.json" is shown as "chat.json".
                Text(
                    session.title.takeUnless { it.isNullOrBlank() }
                        ?: session.file.substringAfterLast('/'),
                    color = if (isActive) nimayTextPrimary else nimayTextSecondary,
                    fontWeight = if (isActive) FontWeight.SemiBold else FontWeight.Normal,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Shows the project's display name, or the raw cwd when displayName yields blank.
                Text(
                    CwdPath.displayName(session.cwd).ifBlank { session.cwd },
                    color = nimayTextSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

/**
 * The 36dp button gives a bigger tap target around an 18dp icon. Six of these are spread evenly
 * across the 310dp drawer.
 */
@Composable
private fun BottomIcon(icon: ImageVector, contentDescription: String, onClick: () -> Unit) {
    IconButton(onClick = onClick, modifier = Modifier.size(36.dp)) {
        Icon(icon, contentDescription = contentDescription, modifier = Modifier.size(18.dp), tint = nimayTextSecondary)
    }
}

@Composable
private fun StatusDotSmall(active: Boolean) {
    Box(
        modifier = Modifier
            .size(8.dp)
            .background(if (active) nimayAccent else nimayTextSecondary, CircleShape),
    )
}

// Ring rundt aktiv sesjon; roterer raskere når det jobbes
@Composable
private fun ActiveSessionIndicator(running: Boolean, working: Boolean) {
    // While running, the angle goes from 0 to 360 with linear easing and restarts. Because 360 and
    // 0 look the same, the spin is smooth: one turn every 1400 ms when working (about 257 degrees
    // per second) or every 3200 ms otherwise (112.5 degrees per second). When not running, the
    // angle stays at 0.
    val angle = if (running) {
        val transition = rememberInfiniteTransition(label = "live")
        transition.animateFloat(
            initialValue = 0f,
            targetValue = 360f,
            animationSpec = infiniteRepeatable(
                animation = tween(if (working) 1400 else 3200, easing = LinearEasing),
                repeatMode = RepeatMode.Restart,
            ),
            label = "angle",
        ).value
    } else 0f
    // The rotation is applied before drawBehind, so only the gradient ring turns. The 12dp box
    // gives a 6dp radius, and the 2dp stroke is centred on that radius.
    Box(
        modifier = Modifier
            .size(12.dp)
            .rotate(angle)
            .drawBehind {
                // The sweep gradient's first and last stops are the same colour, so the rotating
                // ring has no visible seam. When idle, a solid accent brush is drawn, and rotation
                // would not show on it anyway.
                val ringBrush = if (running) {
                    Brush.sweepGradient(
                        listOf(
                            Color(0xFF007AFFL),
                            Color(0xFF5AC8FAL),
                            Color(0xFFBF5AF2L),
                            Color(0xFF007AFFL),
                        ),
                    )
                } else {
                    SolidColor(nimayAccent)
                }
                // Using minDimension keeps the circle round and inside the shorter side even if
                // the box were not square.
                drawCircle(
                    brush = ringBrush,
                    style = Stroke(width = 2.dp.toPx()),
                    radius = size.minDimension / 2f,
                )
            },
    )
}
