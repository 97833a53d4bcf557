/*
 * Renders a single project row inside a lazy list, taking the project from items at the given
 * index. The row is tinted when current equals the project path, ignoring case, and tapping
 * anywhere on it passes that project to onPick. The folder icon uses the error color when the
 * project does not exist on disk, and a session count appears at the end only when it is above
 * zero.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.lormenia.chat.data.Project
import com.lormenia.chat.ui.components.OmpIcons

// One entry of the project picker list; the project whose path matches `current` is highlighted.
@Composable
internal fun LazyItemScope.ProjectSheetItem(
    items: List<Project>,
    current: String,
    scheme: ColorScheme,
    onPick: (Project) -> Unit,
    index: Int,
) {
    // Indexing throws if index is outside 0 until items.size, so callers must pass an index taken
    // from the same list, such as the one given by items(count).
    val p = items[index]
    // Because case is ignored, a current of "C:/Work" selects a project whose path is "c:/work".
    val selected = current.equals(p.path, ignoreCase = true)
                            // Modifier order matters here: clip comes before background so the 10%
                            // primary tint follows the 12dp rounded corners. clickable comes
                            // before padding so the whole padded row, not just its content, takes
                            // taps, and the ripple stays inside the clip.
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(
                                        if (selected) scheme.primary.copy(alpha = 0.10f) else
                                            Color.Transparent,
                                    )
                                    .clickable { onPick(p) }
                                    .padding(horizontal = 12.dp, vertical = 11.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                            ) {
                                // The icon is decorative, so it has no content description. Its
                                // tint is the only signal that p.exists is false.
                                Icon(
                                    OmpIcons.folder,
                                    null,
                                    Modifier.size(18.dp),
                                    tint = if (p.exists) scheme.primary else scheme.error,
                                )
                                // weight(1f) gives the text column all width left over after the
                                // icon and the count, so long names and paths are ellipsized
                                // instead of pushing the count off the row.
                                Column(Modifier.weight(1f)) {
                                    Text(
                                        p.name,
                                        style = MaterialTheme.typography.bodyLarge,
                                        color = scheme.onSurface,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                    // The path is kept to one ellipsized line so every row stays
                                    // the same height whatever the path length.
                                    Text(
                                        p.path,
                                        style = MaterialTheme.typography.labelSmall,
                                        color = scheme.onSurfaceVariant,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                }
                                // The count is hidden for zero or negative values. For example, a
                                // sessionCount of 3 shows "3", while 0 shows nothing.
                                if (p.sessionCount > 0) {
                                    Text(
                                        "${p.sessionCount}",
                                        style = MaterialTheme.typography.labelSmall,
                                        color = scheme.onSurfaceVariant,
                                    )
                                }
                            }
}
