/*
 * Renders the confirm button for a profile switch, labelled "Switch" or "Bytt" according to the
 * english flag.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.PcProfile

@Composable
private fun ChatGptSwitchButton(
    onSwitchPc: (String) -> Unit,
    target: PcProfile,
    onClose: () -> Unit,
    pendingPc: MutableState<PcProfile?>,
    english: Boolean,
    c: ChatGptColors
) {
    TextButton(
        onClick = {
            pendingPc.value = null
            onSwitchPc(target.id)
            onClose()
        },
        content = {
            Text(
                text = if (english) "Switch" else "Bytt",
                color = c.textPrimary
            )
        }
    )
}
