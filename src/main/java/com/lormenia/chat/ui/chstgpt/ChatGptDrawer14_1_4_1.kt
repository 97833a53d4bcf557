/*
 * Draws the header row of the projects section in a lazy list. Tapping the row flips the shared
 * projectsOpen flag, and the indicator text follows that flag. A separate trailing "+" asks
 * onCreateProject for a new project with a fixed name.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.clickable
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lormenia.chat.ui.Strings
import java.util.Locale

// Collapsible projects header; the trailing "+" creates a new project.
internal class ChatGptDrawer14_1_4_1(
    private val projectsOpen: MutableState<Boolean>,
    private val c: ChatGptColors,
    private val strings: Strings,
    private val onCreateProject: Function1<String, Unit>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The modifier order matters. clip comes before clickable so the press feedback stays
        // inside the rounded shape. padding comes after clickable so the padded area is part of
        // the touch target.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .clickable { projectsOpen.value = !projectsOpen.value }
                .padding(horizontal = 8.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is decorative, so contentDescription is null, and the title text carries
            // the meaning.
            Icon(
                imageVector = Icons.Outlined.Folder,
                contentDescription = null,
                tint = c.textTertiary,
                modifier = Modifier.size(15.dp)
            )

            Spacer(modifier = Modifier.width(7.dp))

            // Locale.ROOT keeps the uppercasing the same on every device, whatever its language
            // rules. weight(1F) makes the title take the leftover width, which pushes both signs
            // to the right edge.
            Text(
                text = strings.projects.uppercase(Locale.ROOT),
                modifier = Modifier.weight(1F),
                color = c.textTertiary,
                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold)
            )

            // This shows the escaped sign while open and "+" while closed. Here it is only an
            // indicator with no click of its own.
            Text(
                text = if (projectsOpen.value) "\u2212" else "+",
                color = c.textTertiary,
                style = MaterialTheme.typography.labelLarge
            )

            Spacer(modifier = Modifier.width(8.dp))

            // This "+" has its own clickable nested inside the row's clickable. The inner handler
            // takes its taps, so creating a project does not also toggle the section.
            Text(
                text = "+",
                modifier = Modifier.clickable {
                    // The name is always the same literal, so each tap calls onCreateProject again
                    // with an identical name.
                    onCreateProject("Nytt prosjekt")
                },
                color = c.textTertiary,
                style = MaterialTheme.typography.labelLarge
            )
        }
    }
}
