/*
 * Private to this file; as a RowScope extension it shows the clear label from the supplied
 * strings.
 */
package com.lormenia.chat.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.Strings

private class TerminalClearText(private val strings: Strings) {
    @Composable
    operator fun RowScope.invoke() { Text(strings.clear) }
}
