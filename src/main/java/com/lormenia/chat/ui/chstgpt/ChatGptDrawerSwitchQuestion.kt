/*
 * Renders the PC-switch dialog's title, which names the target profile in English or Norwegian.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.data.PcProfile

/** The "Switch to X?" title of the PC-switch dialog. */
@Composable
internal fun ChatGptDrawerSwitchQuestion(english: Boolean, target: PcProfile, c: ChatGptColors) {
    // The profile name goes into the question unchanged, so both languages show the same name.
    Text(if (english) "Switch to ${target.name}?" else "Bytt til ${target.name}?", color = c.textPrimary)
}
