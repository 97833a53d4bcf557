/*
 * Click handler that flips one failed task's id in the shared set of expanded ids.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.TaskInfo

internal class FailedTaskToggle(
    private val task: TaskInfo,
    private val expanded: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        // Removes the id if present, else adds it, so two calls restore the original set.
        expanded.value = if (task.id in expanded.value) expanded.value - task.id else expanded.value + task.id
    }
}
