package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import com.lormenia.chat.ui.LocalStrings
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
            color = VariantColors.TextSecondary,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
