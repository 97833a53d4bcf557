/*
 * Shows the archive toggle label for a session: LocalStrings' unarchive text when session.archived
 * is true, and archive text otherwise.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.data.SessionSummary
import com.lormenia.chat.ui.LocalStrings

@Composable
internal fun SessionArchiveLabel(
    session: SessionSummary,
    colors: ChatGptColors,
) {
    Text(
        text = if (session.archived) LocalStrings.current.unarchive else LocalStrings.current.archive,
        color = colors.textPrimary,
    )
}
