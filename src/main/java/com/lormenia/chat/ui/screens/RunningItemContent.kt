/*
 * Renders one running task as a TaskCard in a lazy list, with a toggle that shares the expanded-id
 * state.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.TaskInfo
import com.lormenia.chat.ui.AppViewModel

class RunningItemContent(
    private val items: List<TaskInfo>,
    private val viewModel: AppViewModel,
    private val onOpenSession: (String) -> Unit,
    private val expanded: MutableState<Set<String>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val task = items[index]
        // Reading expanded.value during composition subscribes this item, so a toggle recomposes
        // it with the flipped flag.
        TaskCard(task, viewModel, task.id in expanded.value, RunningTaskToggle(task, expanded), onOpenSession)
    }
}
