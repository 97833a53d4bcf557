/*
 * Renders the close label from the supplied strings as the content of a button row.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.Strings

@Composable
internal fun RowScope.CloseTextButtonContent(strings: Strings) {
  Text(strings.close)
}
