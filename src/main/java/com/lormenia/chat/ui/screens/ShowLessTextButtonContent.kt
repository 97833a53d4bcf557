/*
 * Renders the show-less label from the supplied strings as a button row's content.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.Strings

@Composable
internal fun RowScope.ShowLessTextButtonContent(strings: Strings) {
  Text(strings.showLess)
}
