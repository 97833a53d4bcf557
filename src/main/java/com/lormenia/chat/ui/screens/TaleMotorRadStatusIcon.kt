package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.components.OmpIcons

/**
 * Status icon shown in [TaleMotorRad]: a check mark when installed, otherwise a plus.
 *
 * @param status See [TaleMotorRad].
 * @param s See [TaleMotorRad].
 * @param statusFarge See [TaleMotorRad].
 */
internal class TaleMotorRadStatusIcon constructor(
  private val status: String,
  private val s: Strings,
  private val statusFarge: Color,
) {
  @Composable
  operator fun invoke() {
    // Installed is recognised only by text equality with s.installert, so status must hold that
    // same string; any other value shows the plus. The status text also serves as the
    // accessibility description.
    Icon(
      imageVector = if (status == s.installert) {
        OmpIcons.done
      } else {
        OmpIcons.add
      },
      contentDescription = status,
      modifier = Modifier.size(18.dp),
      tint = statusFarge,
    )
  }
}
