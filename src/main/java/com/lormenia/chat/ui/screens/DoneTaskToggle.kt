/*
 * Click handler that flips one done task's id in the shared set of expanded ids.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.TaskInfo

internal class DoneTaskToggle(
    private val task: TaskInfo,
    private val expanded: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        // The set is replaced rather than changed in place, so readers of the state see the
        // change; {} becomes {id}.
        expanded.value = if (task.id in expanded.value) expanded.value - task.id else expanded.value + task.id
    }
}
