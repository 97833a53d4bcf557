/*
 * Shows the session history of one project as a scrollable list, under a header with a back
 * button, the project's folder name and its full path. The first page is fetched in a
 * LaunchedEffect keyed on the path. Later pages come from a button at the end of the list, and
 * both fetches call onLoadPage with the number of sessions already held as the offset. The
 * remembered sessions, offset, hasMore and the two loading flags are shared by the effect and the
 * button's coroutine, and they decide whether a spinner, an empty message or the list is drawn.
 * Tapping a row passes its SessionSummary to onOpenSession.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lormenia.chat.data.RepoState
import com.lormenia.chat.data.SessionSummary
import com.lormenia.chat.ui.theme.VariantColors
import kotlinx.coroutines.launch

/**
 * Full historikk-liste for ett valgt prosjekt. Sesjonene lastes side for side via onLoadPage;
 * en side med færre enn 20 sesjoner betyr at det ikke finnes flere.
 */
@Composable
fun ProjectHistoryScreen(
    projectPath: String,
    state: RepoState,
    onBack: () -> Unit,
    onOpenSession: (SessionSummary) -> Unit,
    onLoadPage: suspend (Int) -> List<SessionSummary>,
) {
    // These states are remembered without a key, so when projectPath changes the old list stays in
    // memory until the effect below replaces it.
    var sessions by remember { mutableStateOf<List<SessionSummary>>(emptyList()) }
    var offset by remember { mutableStateOf(0) }
    var loading by remember { mutableStateOf(true) }
    var loadingMore by remember { mutableStateOf(false) }
    var hasMore by remember { mutableStateOf(true) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // Always holds the latest projectPath, so a coroutine started for an earlier path can tell
    // that the screen has since moved on.
    val currentPath by rememberUpdatedState(projectPath)

    // Restarts whenever projectPath changes, cancelling any unfinished first load, and replaces
    // the list rather than appending to it.
    LaunchedEffect(projectPath) {
        loading = true
        val page = onLoadPage(0)
        sessions = page
        offset = page.size
        // Example: a full page of 20 sets hasMore even if exactly 20 sessions exist, and the next
        // request then returns 0 sessions and turns it off.
        hasMore = page.size >= 20
        loading = false
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(VariantColors.background)
            .padding(top = 8.dp),
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Tilbake")
            }
            Column(Modifier.weight(1f)) {
                // Strips both backslash and slash separators, so "C:\work\app" and "/home/u/app"
                // both give "app". A path ending in a separator gives a blank name and the
                // fallback title.
                val name = projectPath.substringAfterLast('\\').substringAfterLast('/')
                Text(name.ifBlank { "Prosjekt" }, style = MaterialTheme.typography.titleMedium, color = VariantColors.textPrimary,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(projectPath, style = MaterialTheme.typography.labelSmall, color = VariantColors.textSecondary,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }

        when {
            // Loading is checked first so the previous project's list is hidden during a reload,
            // and the empty message appears only after a page has arrived.
            loading -> BoxFill {
                CircularProgressIndicator(color = VariantColors.accent)
            }
            sessions.isEmpty() -> BoxFill {
                Text("Ingen historikk for dette prosjektet.", color = VariantColors.textSecondary)
            }
            else -> LazyColumn(
                Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Each file must be unique across all loaded pages, since LazyColumn does not
                // allow duplicate keys.
                items(sessions, key = { it.file }) { s ->
                    Surface(
                        modifier = Modifier.fillMaxWidth().clickable { onOpenSession(s) },
                        shape = RoundedCornerShape(10.dp),
                        color = VariantColors.surfaceElevated,
                    ) {
                        Column(Modifier.padding(12.dp)) {
                            // Untitled sessions show the last slash-separated part of their file
                            // path instead.
                            Text(
                                s.title.ifBlank { s.file.substringAfterLast('/') },
                                style = MaterialTheme.typography.bodyMedium,
                                color = VariantColors.textPrimary,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            Spacer(Modifier.height(2.dp))
                            // updatedAt is read as epoch milliseconds and shown in the device's
                            // default locale and time zone.
                            Text(
                                java.text.SimpleDateFormat("dd.MM.yyyy HH:mm", java.util.Locale.getDefault())
                                    .format(java.util.Date(s.updatedAt)),
                                style = MaterialTheme.typography.labelSmall,
                                color = VariantColors.textSecondary,
                            )
                        }
                    }
                }
                if (hasMore) {
                    item {
                        // Disabled while a page is loading, so repeated clicks cannot request the
                        // same offset twice and append the same sessions again.
                        Button(
                            onClick = {
                                scope.launch {
                                    loadingMore = true
                                    // The offset is the number of sessions already held, for
                                    // example 20 after one full page. A reply of 15 then makes it
                                    // 35 and ends paging.
                                    val next = onLoadPage(offset)
                                    // Cleared before the path check so the button becomes usable
                                    // again even when the result is dropped.
                                    loadingMore = false
                                    // projectPath here is the value captured when this click
                                    // handler was composed. If the screen now shows another
                                    // project, the page belongs to the old one and is discarded.
                                    if (projectPath != currentPath) return@launch
                                    sessions = sessions + next
                                    offset += next.size
                                    hasMore = next.size >= 20
                                }
                            },
                            enabled = !loadingMore,
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            if (loadingMore) CircularProgressIndicator(
                                modifier = Modifier.size(16.dp),
                                color = VariantColors.textPrimary,
                            ) else Text("Last flere")
                        }
                    }
                }
            }
        }
    }
}

/**
 * Centers a single piece of content in all the space left under the header, for the spinner and
 * the empty message.
 */
@Composable
private fun BoxFill(content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        content()
    }
}
