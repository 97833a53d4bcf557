/*
 * Long-press handler for a row: it plays the long-press haptic, then adds the entry's name to the
 * shared selection set.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.lormenia.chat.data.FsEntry

/**
 * Long-press haptic, then add [entry] to the selection.
 */
private class SelectOnLongPress(
    private val haptics: HapticFeedback,
    private val entry: FsEntry,
    private val selected: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
        // Selection is keyed by name. Because it is a Set, long-pressing an entry that is already
        // selected leaves the selection unchanged. A new set is assigned rather than mutated, so
        // readers of the state see the change.
        selected.value = selected.value + entry.name
    }
}
