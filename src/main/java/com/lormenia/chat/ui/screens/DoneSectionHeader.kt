/*
 * Lazy-list item that renders the done section header through SectionHeader.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lormenia.chat.data.TaskInfo

internal class DoneSectionHeader(private val done: List<TaskInfo>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The size shown is from the captured list, so an empty list shows "(0)".
        scope.SectionHeader("Fullførte (${done.size})")
    }
}
