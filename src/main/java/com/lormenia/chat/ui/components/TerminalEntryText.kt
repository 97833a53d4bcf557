/*
 * Shows one terminal entry's output in monospace, using the scheme's error color for error entries
 * and onSurface otherwise.
 */
package com.lormenia.chat.ui.components

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.data.TerminalEntry
import com.lormenia.chat.ui.theme.monoStyle

private class TerminalEntryText(
    private val entry: TerminalEntry,
    private val scheme: ColorScheme
) {
    @Composable
    operator fun invoke() {
        Text(
            text = entry.output.ifBlank { "(ingen utdata)" },
            color = if (entry.isError) scheme.error else scheme.onSurface,
            style = monoStyle
        )
    }
}
