/*
 * Shows the log text in a selectable monospaced block that scrolls both ways, so long lines keep
 * their full width instead of wrapping.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lormenia.chat.ui.theme.monoStyle

@Composable
internal fun LogSelectionContent(scheme: ColorScheme, log: MutableState<String>) {
  SelectionContainer {
    Text(
      log.value,
      Modifier.verticalScroll(rememberScrollState()).horizontalScroll(rememberScrollState()).padding(10.dp),
      color = scheme.onSurfaceVariant,
      style = monoStyle
    )
  }
}
