/*
 * Renders expandable details as selectable monospace text followed by a right-aligned Close
 * button. The function emits these two siblings with no wrapping layout, so the calling layout
 * (for example a Column) decides how they stack. The expansion flag is a MutableState owned by the
 * caller and shared with it.
 */
package com.lormenia.chat.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.monoStyle
import com.lormenia.chat.ui.theme.nimayAccent

/**
 * Shows the content in a selectable monospace block, with a Close button that collapses
 * the details and notifies [onClose].
 */
@Composable
internal fun ActivityDetailsContent(
    content: String,
    scheme: ColorScheme,
    expanded: MutableState<Boolean>,
    strings: Strings,
    onClose: () -> Unit,
) {
    // Wrapping the text in SelectionContainer lets the user highlight and copy the content. The 8
    // dp bottom padding separates it from the button row below.
    SelectionContainer {
        Text(
            content,
            style = monoStyle.copy(fontSize = 12.sp),
            color = scheme.onSurfaceVariant,
            modifier = Modifier.padding(bottom = 8.dp),
        )
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top,
    ) {
        // The flag is cleared before onClose runs, so the callback already sees the collapsed
        // state. Any composable reading expanded recomposes and can hide this content.
        TextButton(
            onClick = {
                expanded.value = false
                onClose()
            },
            modifier = Modifier.padding(top = 4.dp),
        ) {
            Text(strings.close, style = MaterialTheme.typography.labelSmall, color = nimayAccent)
        }
    }
}
