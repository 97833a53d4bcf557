/*
 * Checkbox handler that adds or removes one summary's file string in a shared selected set,
 * assigning a new set each time rather than changing the old one.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.SessionSummary

internal class CleanupScreenSelectToggle(
    private val summary: SessionSummary,
    private val selected: MutableState<Set<String>>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        selected.value =
            if (checked) selected.value + summary.file else selected.value - summary.file
    }
}
