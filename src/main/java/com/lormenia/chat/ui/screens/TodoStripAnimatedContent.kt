package com.lormenia.chat.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.lormenia.chat.data.TodoPhase

internal class TodoStripAnimatedContent(
    private val phases: List<TodoPhase>,
    private val scheme: ColorScheme,
) {
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") animatedVisibilityScope: AnimatedVisibilityScope,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            modifier = Modifier.padding(top = 10.dp),
        ) {
            for (phase in phases) {
                // A phase with a blank name gets no heading, but its tasks are still listed.
                if (phase.name.isNotBlank()) {
                    Text(
                        phase.name,
                        color = scheme.primary.copy(alpha = 0.9f),
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }

                for (task in phase.tasks) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                        modifier = Modifier.padding(vertical = 2.dp),
                    ) {
                        // Status dot color: done, in progress, abandoned, otherwise pending
                        val markColor = when {
                            // Branch order decides ties: a task that is both done and abandoned
                            // gets the done color, and an in-progress task marked abandoned gets
                            // the secondary color. The status check is an exact match on the
                            // string "in_progress".
                            task.done -> scheme.primary
                            task.status == "in_progress" -> scheme.secondary
                            task.abandoned -> scheme.onSurfaceVariant.copy(alpha = 0.4f)
                            else -> scheme.onSurfaceVariant.copy(alpha = 0.5f)
                        }
                        // Color.copy replaces alpha rather than multiplying it, so the fill is
                        // always at 0.16 and the border at 0.5. Pending and abandoned both start
                        // from onSurfaceVariant, so their 0.5 and 0.4 alphas are overridden and
                        // their dots look the same.
                        Box(
                            contentAlignment = Alignment.Center,
                            modifier = Modifier
                                .padding(top = 2.dp)
                                .size(14.dp)
                                .clip(CircleShape)
                                .background(markColor.copy(alpha = 0.16f))
                                .border(1.dp, markColor.copy(alpha = 0.5f), CircleShape),
                        ) {
                            // Only done tasks get the check icon; other states show an empty dot.
                            if (task.done) {
                                Icon(
                                    imageVector = Icons.Default.Check,
                                    contentDescription = null,
                                    modifier = Modifier.size(10.dp),
                                    tint = scheme.primary,
                                )
                            }
                        }

                        // weight(1f) gives the text the width left after the 14dp dot and 8dp gap,
                        // so long content wraps. Dimming applies to done tasks and strike-through
                        // to abandoned ones; these checks are separate, so a task can get both.
                        Text(
                            text = task.content,
                            color = if (task.done) scheme.onSurfaceVariant else scheme.onSurface,
                            textDecoration = if (task.abandoned) TextDecoration.LineThrough else null,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
            }
        }
    }
}
