package com.lormenia.chat.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.lormenia.chat.data.TodoPhase
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.components.OmpIcons
import com.lormenia.chat.ui.theme.VariantColors

// Shows the todo progress summary and the expandable list of todo phases.
@Composable
private fun TodoStrip(phases: List<TodoPhase>, open: Boolean, onToggle: () -> Unit) {
    val s = LocalStrings.current
    val colors = MaterialTheme.colorScheme
    val total = phases.sumOf { it.tasks.size }
    val done = phases.sumOf { p -> p.tasks.count { it.done } }
    // Guard against zero tasks, because 0f / 0 is NaN and would break the animation and the bar.
    // With 3 of 4 tasks done the target is 0.75. Later changes animate from the current value
    // instead of jumping.
    val progress by animateFloatAsState(
        targetValue = if (total == 0) 0f else done.toFloat() / total,
        label = "todo"
    )
    // The border uses the same 10dp corner shape as the Surface, so the outline follows the
    // rounded edge.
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
                // The done/total count is shown only when there is at least one task, matching the
                // bar.
                if (total > 0) {
                    Text(
                        text = "$done/$total",
                        color = colors.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                // The weighted spacer pushes the chevron to the far end of the header row.
                Spacer(Modifier.weight(1f))
                Icon(
                    imageVector = OmpIcons.chevronDown,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = colors.onSurfaceVariant
                )
            }
            // With no tasks the bar is left out entirely, so an empty list doesn't show a track
            // stuck at zero.
            if (total > 0) {
                Spacer(Modifier.height(7.dp))
                // Passing progress as a lambda lets the bar read the animated value when it draws,
                // not once per recomposition.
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
                Column(verticalArrangement = Arrangement.spacedBy(6.dp),
                    modifier = Modifier.padding(top = 9.dp)) {
                    // Every phase name is listed, even for a phase with no tasks.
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
                                // The checkbox is a text glyph that only shows state. Tapping it
                                // does not toggle the task.
                                Text(
                                    if (task.done) "☑" else "☐",
                                    color = colors.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall
                                )
                                // The weight gives the task text only the width left after the
                                // checkbox glyph, so long text wraps instead of pushing past the
                                // row.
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
