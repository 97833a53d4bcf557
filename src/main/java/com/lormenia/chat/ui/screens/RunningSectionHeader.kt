/*
 * Lazy-list item that renders the running section header through SectionHeader.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lormenia.chat.data.TaskInfo

internal class RunningSectionHeader(private val running: List<TaskInfo>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The count comes from the list captured at construction, so three tasks show "(3)".
        scope.SectionHeader("Aktive (${running.size})")
    }
}
