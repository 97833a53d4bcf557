package com.lormenia.chat.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lormenia.chat.data.FsPaths
import com.lormenia.chat.ui.theme.VariantColors

/** A small heading above a group of rows. */
@Composable
fun SectionLabel(text: String, modifier: Modifier = Modifier) {
    Text(text, modifier = modifier, style = MaterialTheme.typography.labelMedium, color = VariantColors.textSecondary)
}

/** A dot that is green while connected and grey otherwise. */
@Composable
fun StatusDot(connected: Boolean, size: Dp = 8.dp) {
    Box(Modifier.size(size).clip(CircleShape).background(if (connected) VariantColors.online else VariantColors.textTertiary))
}

/** The app's mark: a solid accent circle with its letter; [sealed] adds a ring around it. */
@Composable
fun OmpAvatar(size: Dp, sealed: Boolean = false) {
    Box(
        Modifier.size(size).clip(CircleShape).background(VariantColors.accent)
            .then(if (sealed) Modifier.border(1.5.dp, VariantColors.onAccent, CircleShape) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        Text("O", color = VariantColors.onAccent, fontWeight = FontWeight.Bold, fontSize = (size.value * 0.5f).sp)
    }
}

/** A model name without its provider prefix and date suffix: "openai/gpt-4o-2024-08-06" gives "gpt-4o". */
fun shortModel(name: String): String =
    name.substringAfterLast('/').replace(Regex("""[-@:]\d{4}-?\d{2}-?\d{2}$"""), "")

@JvmName("shortModelOfReceiver")
fun String.shortModel(): String = shortModel(this)

/** The last segment of a path. */
fun String.fileName(): String = FsPaths.fileName(this)
