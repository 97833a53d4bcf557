/*
 * Renders a request's message as selectable text inside the approval sheet, padded 12dp and
 * coloured from the passed scheme rather than read from the theme.
 */
package com.lormenia.chat.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lormenia.chat.data.UiRequest

// Selectable request message shown in the approval sheet.
@Composable
private fun ApprovalRequestContent(request: UiRequest, scheme: ColorScheme) {
    // SelectionContainer lets the user select and copy the message text.
    SelectionContainer {
        Text(
            request.message,
            modifier = Modifier.padding(12.dp),
            color = scheme.onSurface,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
