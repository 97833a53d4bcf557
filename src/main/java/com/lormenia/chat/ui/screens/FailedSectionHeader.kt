/*
 * Lazy-list item that renders the failed section header through SectionHeader.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lormenia.chat.data.TaskInfo

internal class FailedSectionHeader(private val failed: List<TaskInfo>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The label is followed by the captured list's size in parentheses, such as "(2)".
        scope.SectionHeader("Feilede/avbrutte (${failed.size})")
    }
}
