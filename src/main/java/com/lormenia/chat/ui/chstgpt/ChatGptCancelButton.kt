/*
 * Renders a cancel text button whose only effect is to set pendingPc back to null, dropping the
 * pending profile choice without switching.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.PcProfile
import com.lormenia.chat.ui.Strings

@Composable
private fun ChatGptCancelButton(
    pendingPc: MutableState<PcProfile?>,
    strings: Strings,
    c: ChatGptColors
) {
    TextButton(
        onClick = {
            pendingPc.value = null
        },
        content = {
            Text(
                text = strings.cancel,
                color = c.textSecondary
            )
        }
    )
}
