/*
 * Fills an outlined button row with the copy-logs label, using the same medium label typography as
 * the load-logs button.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.Strings

@Composable
internal fun RowScope.CopyLogsOutlinedButtonContent(strings: Strings) {
  Text(strings.copyLogs, style = MaterialTheme.typography.labelMedium)
}
