/*
 * Shows the transfers-running text followed by the active transfer count in parentheses, so three
 * items render as "<text> (3)".
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.data.TransferItem
import com.lormenia.chat.ui.Strings

@Composable
fun TransfersRunningLabel(strings: Strings, activeTransfers: List<TransferItem>) {
    Text(strings.transfersRunning + " (" + activeTransfers.size + ")")
}
