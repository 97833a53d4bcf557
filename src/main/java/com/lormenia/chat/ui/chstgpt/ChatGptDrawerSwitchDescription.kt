/*
 * Renders the body text of the PC-switch dialog, telling the user that switching keeps every
 * history.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.data.PcProfile

/** The explanation text of the PC-switch dialog. */
@Composable
internal fun ChatGptDrawerSwitchDescription(english: Boolean, target: PcProfile, c: ChatGptColors) {
    // Secondary color sets this text apart from the primary-colored title; the target's name
    // appears in both variants.
    Text(
        if (english) "The current conversation closes and ${target.name} gets its own history. Nothing is deleted."
        else "Gjeldende samtale lukkes, og ${target.name} får sin egen historikk. Ingenting slettes.",
        color = c.textSecondary,
    )
}
