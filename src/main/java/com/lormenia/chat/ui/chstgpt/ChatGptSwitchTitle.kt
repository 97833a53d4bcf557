/*
 * Joins a language-chosen prefix, target.name and "?" into a title; a target named Office gives
 * "Switch to Office?" in English.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.data.PcProfile

@Composable
private fun ChatGptSwitchTitle(english: Boolean, target: PcProfile, c: ChatGptColors) {
    Text(
        text = (if (english) "Switch to " else "Bytt til ") + target.name + "?",
        color = c.textPrimary
    )
}
