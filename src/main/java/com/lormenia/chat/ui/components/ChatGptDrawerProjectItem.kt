/*
 * Draws one project entry of a lazy drawer list as a header row that toggles expansion and, while
 * expanded, a short list of that project's sessions with a link to older ones. Expansion lives in
 * the caller's MutableState as a set of project paths, so a click swaps in a new set and every
 * item reading it recomposes. Session rows come from the repo state's session list matched by
 * working directory. The older-sessions link hands the project path to the history callback and
 * then closes the drawer.
 */
package com.lormenia.chat.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.lormenia.chat.data.CwdPath
import com.lormenia.chat.data.Project
import com.lormenia.chat.data.RepoState
import com.lormenia.chat.data.SessionSummary
import com.lormenia.chat.ui.theme.nimayAccent
import com.lormenia.chat.ui.theme.nimayTextPrimary
import com.lormenia.chat.ui.theme.nimayTextSecondary

@Composable
internal fun LazyItemScope.ChatGptDrawerProjectItem(
  items: List<Project>,
  index: Int,
  expandedProjects: MutableState<Set<String>>,
  state: RepoState,
  onOpenProjectHistory: (String) -> Unit,
  onCloseDrawer: () -> Unit,
  currentSessionFile: String?,
  animatedActive: Boolean,
  onOpenSession: (SessionSummary) -> Unit,
  onToggleFavorite: (SessionSummary) -> Unit,
  isFavorite: (SessionSummary) -> Boolean,
) {
  // index must lie within items, since the list access throws otherwise.
  val project = items[index]
  // The click handler below captures this value, so each click flips the state from what is
  // currently shown.
  val expanded = expandedProjects.value.contains(project.path)

  Column {
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(8.dp))
        .clickable {
          // plus and minus build a new set, which the state sees as a change; for example {"/a"}
          // clicked on a collapsed "/b" becomes {"/a", "/b"}.
          expandedProjects.value =
            if (expanded) expandedProjects.value - project.path
            else expandedProjects.value + project.path
        }
        .padding(horizontal = 8.dp, vertical = 8.dp),
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
      Icon(
        if (expanded) OmpIcons.chevronDown else OmpIcons.chevronRight,
        null,
        Modifier.size(14.dp),
        tint = nimayTextSecondary,
      )
      // The folder gets the accent tint only when project.exists is true.
      Icon(
        OmpIcons.folder,
        null,
        Modifier.size(16.dp),
        tint = if (project.exists) nimayAccent else nimayTextSecondary,
      )
      // weight(1f) gives the name the leftover width, so the count stays at the end and a long
      // name is cut with an ellipsis.
      Text(
        project.name,
        modifier = Modifier.weight(1f),
        color = nimayTextPrimary,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = MaterialTheme.typography.labelMedium,
      )
      if (project.sessionCount > 0) {
        Text(
          project.sessionCount.toString(),
          color = nimayTextSecondary,
          style = MaterialTheme.typography.labelSmall,
        )
      }
    }

    // Sessions are matched with CwdPath.same on each cwd and keep state.sessions order, so fewer
    // rows appear when fewer match.
    if (expanded) {
      // At most five sessions are listed inline; older ones are reached through the history link.
      val sessions = state.sessions
        .filter { summary -> CwdPath.same(summary.cwd, project.path) }
        .take(5)
      Column(Modifier.padding(start = 28.dp)) {
        for (summary in sessions) {
          // The streaming flag is true only for the row whose file equals currentSessionFile while
          // state.streaming is set.
          SessionRowCompact(
            summary,
            currentSessionFile,
            state.activeBridgeSession?.sessionFile,
            animatedActive,
            summary.file == currentSessionFile && state.streaming,
            onOpenSession,
            onCloseDrawer,
            onToggleFavorite,
            isFavorite,
          )
        }
        // The number comes from sessionCount, not from the matched rows; for example a
        // sessionCount of 8 shows "Vis 3 eldre samtaler".
        if (project.sessionCount > 5) {
          Text(
            "Vis ${project.sessionCount - 5} eldre samtaler",
            modifier = Modifier
              .padding(horizontal = 8.dp, vertical = 6.dp)
              .clickable {
                // The history callback runs first, then the drawer is closed.
                onOpenProjectHistory(project.path)
                onCloseDrawer()
              },
            color = nimayAccent,
            style = MaterialTheme.typography.labelSmall,
          )
        }
      }
    }
  }
}
