package com.lormenia.chat.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.components.OmpAvatar
import com.lormenia.chat.ui.components.OmpIcons
import com.lormenia.chat.ui.components.fileName
import com.lormenia.chat.ui.theme.VariantColors
import kotlinx.coroutines.delay

@Composable
private fun WorkingStatusWithTimer(startTime: Long) {
    val strings = LocalStrings.current
    var elapsedSeconds by remember(startTime) { mutableStateOf(0) }
    // Refreshes the elapsed time once per second while a start time is set
    LaunchedEffect(startTime) {
        // startTime never changes inside the effect, so the loop only ends when the effect is
        // cancelled by a new startTime or by leaving composition. A startTime of zero or less
        // leaves "0 sek".
        while (startTime > 0) {
            // Whole seconds, truncated: 125400 ms elapsed gives 125, shown as "2 min 5 sek".
            elapsedSeconds = ((System.currentTimeMillis() - startTime) / 1000).toInt()
            delay(1000)
        }
    }
    val minutes = elapsedSeconds / 60
    val seconds = elapsedSeconds % 60
    val timeText = buildString {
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
        // The folder chip is left out entirely when cwd is blank, not shown empty.
        if (cwd.isNotBlank()) {
            Spacer(Modifier.height(14.dp))
            // The border modifier uses the same 8.dp rounded shape as the Surface so the outline
            // follows the clipped corners.
            Surface(
                modifier = Modifier.border(1.dp, VariantColors.divider, RoundedCornerShape(8.dp)),
                shape = RoundedCornerShape(8.dp),
                color = VariantColors.surfaceElevated,
            ) {
                Row(Modifier.padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Null content description: the icon is decorative and the text beside it
                    // carries the meaning.
                    Icon(OmpIcons.folder, null, Modifier.size(14.dp), tint = VariantColors.accent)
                    Spacer(Modifier.width(6.dp))
                    // Falls back to the whole cwd when fileName() gives a blank result, so the
                    // chip never shows an empty label; one line with ellipsis keeps long paths
                    // from wrapping.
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
        // elapsed is only read here, so its 0L default matters only while working is true.
        if (working) {
            Spacer(Modifier.height(16.dp))
            WorkingStatusWithTimer(elapsed)
        }
    }
}
