/*
 * Renders one failed task as a TaskCard in a lazy list, with a toggle that shares the expanded-id
 * state.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.TaskInfo
import com.lormenia.chat.ui.AppViewModel

class FailedItemContent(
    private val items: List<TaskInfo>,
    private val viewModel: AppViewModel,
    private val onOpenSession: (String) -> Unit,
    private val expanded: MutableState<Set<String>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val task = items[index]
        // A toggle is built for each composition, bound to this task and the same state, so
        // clicking it flips only this card.
        TaskCard(task, viewModel, task.id in expanded.value, FailedTaskToggle(task, expanded), onOpenSession)
    }
}
