/*
 * Builds the move-up icon content, which reads the shared path state on every composition so its
 * tint follows navigation.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lormenia.chat.ui.components.OmpIcons
import com.lormenia.chat.ui.theme.VariantColors

// Dimmed while already at the top level (empty path).
internal fun arrowUpIcon(path: MutableState<String>): @Composable () -> Unit = {
    Icon(
        OmpIcons.arrowUpward,
        null,
        Modifier.size(17.dp),
        tint = if (path.value.isNotBlank()) {
            // Any non-blank path has a parent level to move up to; a whitespace-only path counts
            // as top level.
            VariantColors.accent
        } else {
            VariantColors.textSecondary.copy(alpha = 0.3f)
        },
    )
}
