/*
 * Click handler that flips one running task's id in the shared set of expanded ids.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.TaskInfo

internal class RunningTaskToggle(
    private val task: TaskInfo,
    private val expanded: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        // Writing a new set to the state notifies its readers, so toggling "a" in {a, b} gives
        // {b}, and again gives {b, a}.
        expanded.value = if (task.id in expanded.value) expanded.value - task.id else expanded.value + task.id
    }
}
