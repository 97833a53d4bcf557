/*
 * Holds fixed composable pieces for a task list as top-level values, so each is a single lambda
 * instance that can be passed to slot parameters again and again. Two make a header, a
 * notification icon and a title. Three are small action labels, each given its own color from
 * VariantColors.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.theme.VariantColors

/**
 * Its content description repeats the title text, giving screen readers a label.
 */
internal val tasksLambda1: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Notifications,
        contentDescription = "Oppfølginger",
        tint = VariantColors.textSecondary
    )
}

internal val tasksLambda2: @Composable () -> Unit = {
    Text(
        text = "Oppfølginger",
        color = VariantColors.textPrimary
    )
}

// Action labels shown on a task entry: approve, reject, open.
internal val tasksLambda3: @Composable () -> Unit = {
    Text(
        text = "Godkjenn",
        color = VariantColors.online,
        style = MaterialTheme.typography.labelSmall
    )
}

internal val tasksLambda4: @Composable () -> Unit = {
    Text(
        text = "Avvis",
        color = VariantColors.error,
        style = MaterialTheme.typography.labelSmall
    )
}

internal val tasksLambda5: @Composable () -> Unit = {
    Text(
        text = "\u00c5pne",
        color = VariantColors.accent,
        style = MaterialTheme.typography.labelSmall
    )
}
