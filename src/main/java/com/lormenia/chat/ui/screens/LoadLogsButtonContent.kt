/*
 * Fills a button row with the load-logs label from the supplied strings, set in the theme's medium
 * label typography.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.Strings

@Composable
internal fun RowScope.LoadLogsButtonContent(strings: Strings) {
  Text(strings.loadLogs, style = MaterialTheme.typography.labelMedium)
}
