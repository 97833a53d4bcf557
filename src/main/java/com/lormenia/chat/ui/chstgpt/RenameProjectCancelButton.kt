/*
 * Cancel button for renaming whose only effect is setting renameProjectTarget to null. It leaves
 * renameProjectName untouched, so the typed text stays in that state until something else
 * overwrites it.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.Project

internal class RenameProjectCancelButton(
    private val renameProjectTarget: MutableState<Project?>,
    private val colors: ChatGptColors
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = { renameProjectTarget.value = null },
            content = { Text("Avbryt", color = colors.textSecondary) }
        )
    }
}
