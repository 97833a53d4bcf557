package com.lormenia.chat.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.VariantColors

/**
 * Disconnect label shown in [VoiceScreen], drawn in the error colour.
 *
 * @param strings See [VoiceScreen].
 */
internal class VoiceScreenDisconnectText constructor(
  private val strings: Strings,
) {
  @Composable
  operator fun invoke() {
    // An explicit colour overrides the surrounding content colour, so this label stays in the
    // error colour wherever it is placed.
    Text(text = strings.disconnect, color = VariantColors.error)
  }
}
