/*
 * Shows a dialog that holds its own draft of the message. Confirming hands the trimmed draft to
 * onConfirm. Like other Compose dialogs, it closes only when the caller stops composing it.
 */
package com.lormenia.chat.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lormenia.chat.ui.LocalStrings

/** Edits a sent message, starting from [initial]; confirming resends the edited text. */
@Composable
fun EditMessageDialog(initial: String, onConfirm: (String) -> Unit, onDismiss: () -> Unit) {
    val strings = LocalStrings.current
    // The state is keyed on initial: a new initial resets the draft and drops any typing, while
    // recompositions with the same initial keep what was typed.
    var text by remember(initial) { mutableStateOf(initial) }
    // Confirm is disabled while the draft is blank, so onConfirm never gets an empty string. For
    // example, a draft of "  hi " is passed on as "hi".
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(strings.editMessage) },
        text = { OutlinedTextField(value = text, onValueChange = { text = it }, modifier = Modifier.fillMaxWidth().heightIn(min = 96.dp)) },
        confirmButton = { TextButton(onClick = { onConfirm(text.trim()) }, enabled = text.isNotBlank()) { EditMessageConfirmLabel(strings) } },
        dismissButton = { TextButton(onClick = onDismiss) { EditMessageCancelLabel(strings) } },
    )
}
