/*
 * Shows the tasks of the active PC as cards grouped into running, finished and failed sections.
 * TasksScreen reads TaskInfo items from viewModel.tasks and keeps them current in two ways: a
 * listener pushes updates, and a poll re-reads the list every two seconds. Each item is drawn by
 * TaskCard. TasksScreen holds the expanded state as a set of task ids and hands each card a toggle
 * callback. Expanded cards offer actions that call into the repository, the task store or
 * onOpenSession. A blank PC id always becomes "default", both when loading tasks and when
 * cancelling one, so both reach the same entry.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Warning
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
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lormenia.chat.data.TaskInfo
import com.lormenia.chat.data.TaskState
import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.theme.VariantColors

import kotlinx.coroutines.delay

/**
 * Screen entry point: onBack is wired to the arrow button, and onOpenSession receives a task's
 * sessionId when its card button is pressed.
 */
@Composable
fun TasksScreen(
    viewModel: AppViewModel,
    onBack: () -> Unit,
    onOpenSession: (String) -> Unit,
) {
    val strings = LocalStrings.current
    val activePcId by viewModel.activePcId.collectAsState()
    val tasks = viewModel.tasks
    // Loaded synchronously when the screen first enters composition, so the first frame already
    // has data before the effect below runs; later PC changes are picked up by the effect, not by
    // this remember.
    var list by remember { mutableStateOf(tasks.tasksFor(activePcId.ifBlank { "default" })) }
    // Ids of cards currently expanded; toggling adds or removes one id, and ids of tasks that
    // leave the list simply stay in the set without effect.
    var expanded by remember { mutableStateOf(setOf<String>()) }

    // Keyed on activePcId, so switching PC cancels this coroutine and its endless loop and starts
    // a new one for the new key.
    LaunchedEffect(activePcId) {
        val key = activePcId.ifBlank { "default" }
        list = tasks.tasksFor(key)
        // Updates for other PCs are ignored by comparing against the key captured for this run of
        // the effect.
        val listener: (String, List<TaskInfo>) -> Unit = { pcId, updated -> if (pcId == key) list = updated }
        tasks.addListener(listener)
        // Polls every 2000 ms in addition to the listener; the loop only ends when the effect is
        // cancelled, since delay is cancellable, and the listener goes with it.
        try {
            while (true) {
                delay(2000)
                list = tasks.tasksFor(key)
            }
        } finally {
            tasks.removeListener(listener)
        }
    }

    // Each task matches at most one of these filters by state, which keeps the item keys used
    // below unique across the whole LazyColumn.
    val running = list.filter { it.state == TaskState.RUNNING }
    val done = list.filter { it.state == TaskState.DONE }
    // CANCELLED tasks are shown with the failed ones; UNKNOWN tasks fall into no section, so a
    // list holding only UNKNOWN tasks skips the empty message but shows no cards.
    val failed = list.filter { it.state == TaskState.FAILED || it.state == TaskState.CANCELLED }

    Column(modifier = Modifier.fillMaxSize().background(VariantColors.background)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack, modifier = Modifier.size(40.dp)) {
                Text("←", color = VariantColors.textPrimary, fontSize = 18.sp)
            }
            Text("Oppgaver", color = VariantColors.textPrimary, style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
        }

        // The empty message depends on the unfiltered list, not on the three sections.
        if (list.isEmpty()) {
            Column(
                modifier = Modifier.fillMaxSize().padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("Ingen oppgaver ennå.", color = VariantColors.textSecondary)
                Text(
                    "Start en samtale på PC-en for å se aktivitet her.",
                    color = VariantColors.textSecondary,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        } else {
            // Each section header is emitted only when its section has tasks, and the header text
            // includes the count, e.g. three running tasks give a count of 3.
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                if (running.isNotEmpty()) item { com.lormenia.chat.ui.screens.SectionHeader("Kjører nå (${running.size})") }
                // Keying by task id lets expanded cards keep their place when the list is replaced
                // by a poll or listener update.
                items(running, key = { it.id }) { task ->
                    TaskCard(task, viewModel, expanded.contains(task.id), { expanded = if (expanded.contains(task.id)) expanded - task.id else expanded + task.id }, onOpenSession)
                }
                if (done.isNotEmpty()) item { com.lormenia.chat.ui.screens.SectionHeader("Fullført (${done.size})") }
                items(done, key = { it.id }) { task ->
                    TaskCard(task, viewModel, expanded.contains(task.id), { expanded = if (expanded.contains(task.id)) expanded - task.id else expanded + task.id }, onOpenSession)
                }
                if (failed.isNotEmpty()) item { com.lormenia.chat.ui.screens.SectionHeader("Feilet (${failed.size})") }
                items(failed, key = { it.id }) { task ->
                    TaskCard(task, viewModel, expanded.contains(task.id), { expanded = if (expanded.contains(task.id)) expanded - task.id else expanded + task.id }, onOpenSession)
                }
            }
        }
    }
}

/**
 * Plain styled label used for the three section titles.
 */
@Composable
private fun SectionHeader(text: String) {
    Text(
        text,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        color = VariantColors.textSecondary,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.labelMedium,
    )
}

/**
 * Draws one task: a header row with icon, title and model, then status, last activity, timing and
 * counts, an optional error, and, when expanded, details and action buttons. Tapping anywhere on
 * the card body calls onToggle.
 */
@Composable
internal fun TaskCard(
    task: TaskInfo,
    viewModel: AppViewModel,
    expanded: Boolean,
    onToggle: () -> Unit,
    onOpenSession: (String) -> Unit,
) {
    // Both when expressions list every TaskState without an else, so a new state must be added
    // here and in the status text below before this compiles.
    val icon = when (task.state) {
        TaskState.RUNNING -> Icons.Default.PlayArrow
        TaskState.DONE -> Icons.Default.Done
        TaskState.FAILED -> Icons.Default.Warning
        TaskState.CANCELLED -> Icons.Default.Close
        TaskState.UNKNOWN -> Icons.Default.Warning
    }
    val iconColor = when (task.state) {
        TaskState.RUNNING -> VariantColors.accent
        TaskState.DONE -> VariantColors.online
        TaskState.FAILED -> VariantColors.error
        TaskState.CANCELLED -> VariantColors.textSecondary
        TaskState.UNKNOWN -> VariantColors.textSecondary
    }

    // The clickable sits inside the Surface and before the padding, so the whole padded area
    // responds to taps.
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 4.dp),
        shape = RoundedCornerShape(10.dp),
        color = VariantColors.surface,
    ) {
        Column(
            modifier = Modifier.clickable(onClick = onToggle).padding(10.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    icon,
                    contentDescription = null,
                    tint = iconColor,
                    modifier = Modifier.size(18.dp),
                )
                Spacer(Modifier.width(8.dp))
                // A blank session title falls back to a fixed label; the title takes the remaining
                // width and is cut with an ellipsis so the model name stays visible.
                Text(
                    task.sessionTitle.ifBlank { "Sesjon" },
                    color = VariantColors.textPrimary,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                // The model name is only shown when it is not blank.
                if (task.modelName.isNotBlank()) {
                    Text(task.modelName, color = VariantColors.textSecondary,
                        style = MaterialTheme.typography.labelSmall, maxLines = 1)
                }
            }

            // Status
            Text(
                text = when (task.state) {
                    TaskState.RUNNING -> "Kjører"
                    TaskState.DONE -> "Fullført"
                    TaskState.FAILED -> "Feilet"
                    TaskState.CANCELLED -> "Avbrutt"
                    TaskState.UNKNOWN -> "Mistet tilkobling"
                },
                color = iconColor,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold,
            )

            // Last activity
            if (task.lastActivity.isNotBlank()) {
                Text(
                    task.lastActivity,
                    color = VariantColors.textSecondary,
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // Elapsed time and counts
            val elapsed = (if (task.endedAt > 0) task.endedAt else System.currentTimeMillis()) - task.startedAt
            // Uses endedAt when it is above zero, otherwise the current time, then truncates to
            // whole seconds; e.g. startedAt 10000, endedAt 0 and now 25500 give 15500 ms, shown as
            // 15s.
            val seconds = elapsed / 1000
            Text(
                text = "Tid: ${seconds}s  ·  Verktøy: ${task.tools.size}  ·  Filer: ${task.filesChanged.size}",
                color = VariantColors.textSecondary,
                style = MaterialTheme.typography.labelSmall,
            )

            // The error is shown collapsed too, capped at two lines.
            if (task.error.isNotBlank()) {
                Text(
                    task.error,
                    color = VariantColors.error,
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // Expanded detail
            if (expanded) {
                // Each detail block below appears only when its list is non-empty.
                Spacer(Modifier.height(6.dp))
                if (task.tools.isNotEmpty()) {
                    Text("Verktøykall:", color = VariantColors.textSecondary, style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.SemiBold)
                    task.tools.forEach { tool ->
                        Text(
                            "• ${tool.name}${if (tool.isError) " (feil)" else ""}",
                            color = if (tool.isError) VariantColors.error else VariantColors.textPrimary,
                            style = MaterialTheme.typography.labelSmall,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                if (task.filesChanged.isNotEmpty()) {
                    Text("Filer:", color = VariantColors.textSecondary, style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.SemiBold)
                    task.filesChanged.forEach { file ->
                        Text("• $file", color = VariantColors.textPrimary,
                            style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
                if (task.activityLog.isNotEmpty()) {
                    Text("Aktivitet:", color = VariantColors.textSecondary, style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.SemiBold)
                    // Only the last 8 log entries are shown, or all of them if there are fewer.
                    task.activityLog.takeLast(8).forEach { log ->
                        Text(log, color = VariantColors.textSecondary,
                            style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }

                // The cancel action is offered only for the session the repository currently has
                // open, found by comparing sessionId with its sessionFile; a blank sessionId never
                // matches.
                Spacer(Modifier.height(4.dp))
                // Action buttons
                val isActiveSession = task.sessionId.isNotBlank() &&
                        task.sessionId == viewModel.repository.state.value.sessionFile
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    if (task.state == TaskState.RUNNING && isActiveSession) {
                        // Stops the repository first, then marks the task cancelled under the same
                        // blank-to-"default" PC key used when loading the list.
                        TextButton(onClick = {
                            viewModel.repository.stop()
                            viewModel.tasks.cancel(viewModel.activePcId.value.ifBlank { "default" }, task.sessionId)
                        }) { Text("Avbryt") }
                    }
                    // The approve and reject buttons appear only while the task has a pending
                    // approval, and both send that same request back with confirmed set to true or
                    // false.
                    task.pendingApproval?.let { req ->
                        TextButton(onClick = { viewModel.repository.answer(req, confirmed = true) }) { Text("Godkjen") }
                        TextButton(onClick = { viewModel.repository.answer(req, confirmed = false) }) { Text("Avvis") }
                    }
                    // Always shown, even when sessionId is blank.
                    TextButton(onClick = { onOpenSession(task.sessionId) }) { Text("Åpne sesjon") }
                }
            }
        }
    }
}

/**
 * File-private wrapper that shadows the material3 TextButton for every call in this file, giving
 * the buttons tighter padding: 8 dp horizontal and none vertical.
 */
@Composable
private fun TextButton(onClick: () -> Unit, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // The fully qualified name is needed here; an unqualified call would resolve to this wrapper
    // and recurse.
    androidx.compose.material3.TextButton(
        onClick = onClick,
        modifier = modifier,
        contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 8.dp, vertical = 0.dp),
    ) {
        content()
    }
}
