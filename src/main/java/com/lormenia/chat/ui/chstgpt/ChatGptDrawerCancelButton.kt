/*
 * Renders the dismiss button of the PC-switch dialog, taking its label from the shared Strings.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.PcProfile
import com.lormenia.chat.ui.Strings

/** "Cancel" dismiss button of the PC-switch dialog. */
@Composable
internal fun ChatGptDrawerCancelButton(
    pendingPc: MutableState<PcProfile?>,
    strings: Strings,
    c: ChatGptColors,
) {
    // Cancelling only clears pendingPc; neither onSwitchPc nor any close callback runs here.
    TextButton(onClick = { pendingPc.value = null }) {
        Text(strings.cancel, color = c.textSecondary)
    }
}
