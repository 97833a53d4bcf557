/*
 * Renders the confirm button of the PC-switch dialog, which stays up while pendingPc holds a
 * profile.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.PcProfile

/** "Switch" confirm button of the PC-switch dialog. */
@Composable
internal fun ChatGptDrawerSwitchButton(
    onSwitchPc: (String) -> Unit,
    target: PcProfile,
    onClose: () -> Unit,
    pendingPc: MutableState<PcProfile?>,
    english: Boolean,
    c: ChatGptColors,
) {
    // Clearing pendingPc first dismisses the dialog; only the target's id, not the whole profile,
    // goes to onSwitchPc, and onClose runs last.
    TextButton(
        onClick = {
            pendingPc.value = null
            onSwitchPc(target.id)
            onClose()
        },
    ) {
        Text(if (english) "Switch" else "Bytt", color = c.textPrimary)
    }
}
