package com.lormenia.chat.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.Strings

/**
 * Voice test label shown in [TaleMotorRad].
 *
 * @param s See [TaleMotorRad].
 */
internal class TaleMotorRadTestText constructor(
  private val s: Strings,
) {
  @Composable
  operator fun invoke() {
    // The label is read from s on each call, so it follows the supplied strings.
    Text(text = s.testDenneStemmen)
  }
}
