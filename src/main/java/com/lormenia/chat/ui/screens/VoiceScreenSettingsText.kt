package com.lormenia.chat.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.Strings

/**
 * Settings label shown in [VoiceScreen].
 *
 * @param strings See [VoiceScreen].
 */
internal class VoiceScreenSettingsText constructor(
  private val strings: Strings,
) {
  @Composable
  operator fun invoke() {
    // The label is read from strings on each call, so it follows the supplied strings.
    Text(text = strings.settings)
  }
}
