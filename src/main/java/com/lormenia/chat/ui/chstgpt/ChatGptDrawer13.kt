/*
 * A single-line field bound both ways to renameProjectName, the state the "Lagre" button reads
 * when it commits.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ChatGptDrawer13(
    private val renameProjectName: MutableState<String>
) {

    @Composable
    operator fun invoke() {
        // Each edit writes the state, which recomposes the field with the new value.
        OutlinedTextField(
            value = renameProjectName.value,
            onValueChange = {
                renameProjectName.value = it
            },
            singleLine = true
        )
    }
}
