/*
 * Single-line text field bound both ways to the shared renameProjectName state. Each edit writes
 * the state, and the field re-reads it, so other readers such as the save button see the current
 * text.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class RenameProjectNameField(
    private val renameProjectName: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        OutlinedTextField(
            value = renameProjectName.value,
            onValueChange = { renameProjectName.value = it },
            singleLine = true
        )
    }
}
