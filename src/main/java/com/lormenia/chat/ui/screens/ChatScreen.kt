package com.lormenia.chat.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.scrollBy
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
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

import com.lormenia.chat.data.ChatMessage
import com.lormenia.chat.data.TodoPhase
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.components.OmpAvatar
import com.lormenia.chat.ui.components.OmpIcons
import com.lormenia.chat.ui.components.fileName
import com.lormenia.chat.ui.theme.VariantColors

@Composable
private fun WorkingStatusWithTimer(startTime: Long) {
    val strings = LocalStrings.current
    // Keyed on startTime, so a new start time resets the counter to 0 before the effect recomputes
    // it.
    var elapsedSeconds by remember(startTime) { mutableStateOf(0) }
    // Refreshes the elapsed time once per second while a start time is set
    LaunchedEffect(startTime) {
        // The loop never runs when startTime is 0 or negative, so the text stays at "0 sek". The
        // effect is cancelled when startTime changes or the composable leaves the screen.
        while (startTime > 0) {
            // startTime is compared with currentTimeMillis, so it must be epoch milliseconds.
            // Example: started 125,400 ms ago gives 125, which is shown as "2 min 5 sek".
            elapsedSeconds = ((System.currentTimeMillis() - startTime) / 1000).toInt()
            delay(1000)
        }
    }
    val minutes = elapsedSeconds / 60
    val seconds = elapsedSeconds % 60
    val timeText = buildString {
        // The minutes part is left out below one minute, so 45 seconds renders as "45 sek".
        if (minutes > 0) append("$minutes min ")
        append("$seconds sek")
    }
    val statusText = "Arbeider \u00b7 $timeText"
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = statusText,
            color = VariantColors.textSecondary,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

@Composable
private fun EmptyChat(
    cwd: String,
    working: Boolean,
    elapsed: Long = 0L,
    onSuggestion: (String) -> Unit,
) {
    val strings = LocalStrings.current
    Column(
        Modifier.fillMaxSize().padding(horizontal = 28.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        OmpAvatar(40.dp)
        Spacer(Modifier.height(16.dp))
        Text(
            strings.emptyTitle,
            color = VariantColors.textPrimary,
            style = MaterialTheme.typography.titleLarge,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            strings.emptyText,
            color = VariantColors.textSecondary,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
        // The folder chip appears only when cwd has some non-whitespace text.
        if (cwd.isNotBlank()) {
            Spacer(Modifier.height(14.dp))
            Surface(
                modifier = Modifier.border(1.dp, VariantColors.divider, RoundedCornerShape(8.dp)),
                shape = RoundedCornerShape(8.dp),
                color = VariantColors.surfaceElevated,
            ) {
                Row(Modifier.padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(OmpIcons.folder, null, Modifier.size(14.dp), tint = VariantColors.accent)
                    Spacer(Modifier.width(6.dp))
                    // Falls back to the whole cwd when fileName() gives a blank result, so the
                    // chip never shows empty text.
                    Text(
                        cwd.fileName().ifBlank { cwd },
                        color = VariantColors.textSecondary,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
        // The elapsed argument is forwarded as the timer's start timestamp, not as a duration.
        // With the default of 0, the timer shows 0 sek.
        if (working) {
            Spacer(Modifier.height(16.dp))
            WorkingStatusWithTimer(elapsed)
        }
    }
}

// Shows the todo progress summary and the expandable list of todo phases.
@Composable
private fun TodoStrip(phases: List<TodoPhase>, open: Boolean, onToggle: () -> Unit) {
    val s = LocalStrings.current
    val colors = MaterialTheme.colorScheme
    // Counts tasks across all phases. The header counter and progress bar both depend on this
    // total.
    val total = phases.sumOf { it.tasks.size }
    val done = phases.sumOf { p -> p.tasks.count { it.done } }
    // The zero-total guard avoids 0f/0 (NaN) for an empty list. Example: 3 of 4 tasks done targets
    // 0.75, and the bar animates toward it.
    val progress by animateFloatAsState(
        targetValue = if (total == 0) 0f else done.toFloat() / total,
        label = "todo"
    )
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp)
            .border(1.dp, VariantColors.divider, RoundedCornerShape(10.dp)),
        shape = RoundedCornerShape(10.dp),
        color = VariantColors.sidebar
    ) {
        Column(modifier = Modifier
            .padding(horizontal = 12.dp, vertical = 9.dp)) {
            // Header row
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onToggle() },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Icon(
                    imageVector = OmpIcons.checklist,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = VariantColors.accent
                )
                Text(
                    text = s.todoProgress,
                    color = VariantColors.textPrimary,
                    style = MaterialTheme.typography.labelMedium
                )
                // The "done/total" counter is hidden when there are no tasks, as is the bar below.
                if (total > 0) {
                    Text(
                        text = "$done/$total",
                        color = colors.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                Spacer(Modifier.weight(1f))
                Icon(
                    imageVector = OmpIcons.chevronDown,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = colors.onSurfaceVariant
                )
            }
            if (total > 0) {
                Spacer(Modifier.height(7.dp))
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(3.dp)
                        .clip(CircleShape),
                    color = VariantColors.accent,
                    trackColor = VariantColors.surfaceElevated
                )
            }
            // Phases list (when expanded)
            AnimatedVisibility(visible = open) {
                // Phases are listed in the order given, each name followed by its tasks.
                Column(verticalArrangement = Arrangement.spacedBy(6.dp),
                    modifier = Modifier.padding(top = 9.dp)) {
                    for (phase in phases) {
                        Text(
                            text = phase.name,
                            color = VariantColors.textPrimary,
                            style = MaterialTheme.typography.labelSmall
                        )
                        for (task in phase.tasks) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(6.dp)
                            ) {
                                // Each task shows a checked or empty box glyph, depending on
                                // task.done.
                                Text(
                                    if (task.done) "☑" else "☐",
                                    color = colors.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall
                                )
                                Text(
                                    text = task.content,
                                    color = VariantColors.textPrimary,
                                    style = MaterialTheme.typography.bodySmall,
                                    modifier = Modifier.weight(1f)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

// Fingerprint of the last message that changes whenever its text, thinking,
// tool calls or streaming state change.
private fun tailFingerprint(message: ChatMessage?): Long {
    if (message == null) return 0L
    // Only lengths are used, so the value tracks growth rather than exact content. Text length is
    // weighted by 1,000,003, so one extra text character outweighs a thinking change. Example:
    // text 10 and thinking 4 give 10,000,030 + 68 = 10,000,098.
    val value = message.text.length * 1_000_003L + message.thinking.length * 17L
    var toolValue = 0L
    message.toolCalls.forEach { call ->
        toolValue = toolValue * 29L + call.name.length + call.result.length + if (call.state == "done") 7L else 1L
    }
    // A message that stops streaming loses 5, so ending a stream alone changes the fingerprint.
    return value + toolValue + if (message.streaming) 5L else 0L
}

// Keeps the list pinned to its last item, retrying a few times while the
// layout is still growing; only the first pass may animate.
private suspend fun LazyListState.scrollToLatest(animate: Boolean) {
    // At most five passes. The total wait is about 32 + 4 × 48 = 224 ms plus the scroll time.
    repeat(5) { pass ->
        val lastIndex = layoutInfo.totalItemsCount - 1
        // With no items nothing scrolls, but the pass still waits and checks canScrollForward.
        if (lastIndex >= 0) {
            if (animate && pass == 0) {
                animateScrollToItem(lastIndex)
                // The item scroll aligns the last item's top. The large scrollBy then pushes past
                // a tall last item, and the list clamps it at the real bottom.
                animateScrollBy(100_000f)
            } else {
                // Later passes jump without animation, so each correction lands within one frame.
                scrollToItem(lastIndex)
                scrollBy(100_000f)
            }
        }
        // The pause gives the layout a frame or two to measure new content before checking again.
        delay(if (pass == 0) 32L else 48L)
        // Stops as soon as the list is at its end. Otherwise the next pass repeats the scroll
        // against the updated layout.
        if (!canScrollForward) return
    }
}
