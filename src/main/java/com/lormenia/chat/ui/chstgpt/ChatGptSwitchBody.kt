/*
 * Builds the explanatory text for a profile switch by inserting target.name into an English or
 * Norwegian sentence, chosen by english and drawn in the secondary colour.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.data.PcProfile

@Composable
private fun ChatGptSwitchBody(english: Boolean, target: PcProfile, c: ChatGptColors) {
    Text(
        text = if (english) {
            "The current conversation closes and ${target.name} gets its own history. Nothing is deleted."
        } else {
            "Gjeldende samtale lukkes, og ${target.name} får sin egen historikk. Ingenting slettes."
        },
        color = c.textSecondary
    )
}
