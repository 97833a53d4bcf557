/*
 * Draws a 14dp star showing whether a session is a favourite, asking the isFavorite callback with
 * the session's file each time it composes; the class keeps no favourite state of its own.
 */
package com.lormenia.chat.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lormenia.chat.data.SessionSummary
import com.lormenia.chat.ui.theme.nimayAccent
import com.lormenia.chat.ui.theme.nimayTextSecondary

internal class ChatGptDrawerFavoriteIcon(
    private val isFavorite: (String) -> Boolean,
    private val session: SessionSummary
) {
    @Composable
    operator fun invoke() {
        // isFavorite is called twice, once for the icon and once for the tint, so both calls must
        // give the same answer or the shape and colour will disagree.
        Icon(
            imageVector = if (isFavorite(session.file)) Icons.Filled.Star else Icons.Outlined.Star,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = if (isFavorite(session.file)) nimayAccent else nimayTextSecondary
        )
    }
}
