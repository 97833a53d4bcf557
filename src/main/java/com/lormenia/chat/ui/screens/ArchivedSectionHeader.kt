/*
 * Draws the clickable header row for the archived-sessions section of a lazy list: a label with
 * the archived count, then a chevron at the far end. Tapping anywhere on the row flips the shared
 * showArchived flag, which the caller passes in and can read to show or hide the archived items.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lormenia.chat.data.SessionSummary
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.components.OmpIcons
import com.lormenia.chat.ui.components.SectionLabel

@Composable
internal fun LazyItemScope.ArchivedSectionHeader(
    showArchived: MutableState<Boolean>,
    strings: Strings,
    archived: List<SessionSummary>,
    scheme: ColorScheme,
) {
    // The click inverts showArchived in place, and because it is a MutableState, any composable
    // reading it recomposes after each tap.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { showArchived.value = !showArchived.value }
            .padding(start = 8.dp, top = 16.dp, bottom = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The count is the list size, so an empty list still shows the header with a count of 0.
        SectionLabel("${strings.archived} · ${archived.size}")
        // The weighted spacer takes up the remaining width, which pushes the chevron to the end of
        // the row.
        Spacer(Modifier.weight(1f))
        // The content description is null, so accessibility services read only the label text.
        Icon(
            OmpIcons.chevronDown,
            null,
            Modifier.size(16.dp),
            tint = scheme.onSurfaceVariant,
        )
    }
}
