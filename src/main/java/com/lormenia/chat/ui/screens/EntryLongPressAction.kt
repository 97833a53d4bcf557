/*
 * On a long press, plays the long-press haptic and then toggles the entry's name in the shared
 * selection set. A first long press therefore starts a selection, which EntryClickAction then
 * extends through taps.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.lormenia.chat.data.FsEntry

class EntryLongPressAction(
    private val haptics: HapticFeedback,
    private val entry: FsEntry,
    private val selectedState: MutableState<Set<String>>
) {
    operator fun invoke() {
        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
        selectedState.value =
            if (selectedState.value.contains(entry.name)) selectedState.value - entry.name else selectedState.value + entry.name
    }
}
