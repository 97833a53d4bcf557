/*
 * Shows a confirmation dialog whose texts come from LocalStrings. Both callbacks pass straight
 * through, so the dialog stays on screen until the caller stops composing it.
 */
package com.lormenia.chat.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.LocalStrings

/** Confirms deleting the chat named [title]. */
@Composable
fun DeleteDialog(title: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    val strings = LocalStrings.current
    // A blank title shows only the generic text. Otherwise the title comes first, in guillemets,
    // followed by a blank line.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(strings.confirmDeleteTitle) },
        text = { Text(if (title.isBlank()) strings.confirmDeleteText else "«$title»\n\n${strings.confirmDeleteText}") },
        confirmButton = { TextButton(onClick = onConfirm) { DeleteDialogConfirmLabel(strings) } },
        dismissButton = { TextButton(onClick = onDismiss) { DeleteDialogCancelLabel(strings) } },
    )
}
