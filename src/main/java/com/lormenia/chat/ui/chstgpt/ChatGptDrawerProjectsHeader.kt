/*
 * Draws the collapsible header row for the projects section of a lazy drawer list. Tapping the row
 * flips a shared open flag, and a separate plus control sets a second shared flag that asks the
 * owner to show project creation. The class only writes these states; whoever reads them does the
 * expanding and shows dialogs. Because invoke is an extension on LazyItemScope, it can only be
 * called inside a lazy list item.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.lormenia.chat.ui.Strings

internal class ChatGptDrawerProjectsHeader(
    private val projectsOpenState: MutableState<Boolean>,
    private val colors: ChatGptColors,
    private val strings: Strings,
    private val showCreateProjectState: MutableState<Boolean>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Property delegation reads and writes projectsOpenState directly, so every reader of that
        // state sees the toggle.
        var projectsOpen by projectsOpenState
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .clickable { projectsOpen = !projectsOpen }
                .padding(horizontal = 8.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Outlined.Folder,
                contentDescription = null,
                modifier = Modifier.size(15.dp),
                tint = colors.textTertiary
            )
            Spacer(Modifier.width(7.dp))
            Text(
                text = strings.projects.uppercase(),
                modifier = Modifier.weight(1f),
                color = colors.textTertiary,
                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold)
            )
            Text(
                text = if (projectsOpen) "−" else "+",
                color = colors.textTertiary,
                style = MaterialTheme.typography.labelLarge
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = "+",
                modifier = Modifier.clickable { showCreateProjectState.value = true },
                color = colors.textTertiary,
                style = MaterialTheme.typography.labelLarge
            )
        }
    }
}
