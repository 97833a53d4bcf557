/*
 * Renders one done task as a TaskCard in a lazy list, with a toggle that shares the expanded-id
 * state.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.TaskInfo
import com.lormenia.chat.ui.AppViewModel

class DoneItemContent(
    private val items: List<TaskInfo>,
    private val viewModel: AppViewModel,
    private val onOpenSession: (String) -> Unit,
    private val expanded: MutableState<Set<String>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val task = items[index]
        // The card is expanded only while the task's id is in the shared set, and reading that set
        // here recomposes the item when it changes.
        TaskCard(task, viewModel, task.id in expanded.value, DoneTaskToggle(task, expanded), onOpenSession)
    }
}
