/*
 * Renders the close label as a button row's content, with the same output as
 * CloseTextButtonContent.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.Strings

@Composable
internal fun RowScope.CloseTextButtonContentAlt(strings: Strings) {
  Text(strings.close)
}
