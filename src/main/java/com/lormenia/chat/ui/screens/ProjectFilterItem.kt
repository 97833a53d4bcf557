/*
 * Renders, as a lazy list item, the chip that clears the shared project filter.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lormenia.chat.ui.Strings

/** "All projects" chip that clears the project filter. */
@Composable
internal fun LazyItemScope.ProjectFilterItem(strings: Strings, projectFilter: MutableState<String>) {
  // Selected whenever the filter is blank, whitespace-only included; clicking writes an empty
  // string into the shared state.
  ProjectChip(
    label = strings.allProjects,
    selected = projectFilter.value.isBlank(),
    onClick = { projectFilter.value = "" },
  )
}
