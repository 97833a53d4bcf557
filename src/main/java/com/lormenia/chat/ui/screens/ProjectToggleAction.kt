/*
 * Flips the shared project filter between one project's path and empty each time it is invoked.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.Project

/** Toggles [project] in/out of the active filter. */
internal class ProjectToggleAction(
    private val project: Project,
    private val projectFilter: MutableState<String>,
) : () -> Unit {

  override fun invoke() {
    // Comparison ignores case: filter "/Src/A" with path "/src/a" clears it; any other value,
    // blank included, becomes the path.
    projectFilter.value =
        if (projectFilter.value.equals(project.path, ignoreCase = true)) {
          ""
        } else {
          project.path
        }
  }
}
