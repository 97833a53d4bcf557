/*
 * Renders the name and folder inputs of the project form as a column. The name field reads
 * createProjectName through its getter and writes edits back through its setter, so the caller's
 * state drives what is shown. The folder row only displays createProjectPath and never writes it;
 * its button just sets showFolderPicker to true.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.ui.Alignment
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

internal class ChatGptDrawerProjectFields(
    private val colors: ChatGptColors,
    private val createProjectName: MutableState<String>,
    private val createProjectPath: MutableState<String>,
    private val showFolderPicker: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Column {
            // The field shows whatever createProjectName holds at composition, so an edit appears
            // only after the setter stores it and recomposition follows.
            OutlinedTextField(
                value = getCreateProjectName(createProjectName),
                onValueChange = remember {
                    { it: String ->
                        setCreateProjectName(createProjectName, it)
                    }
                },
                label = { ChatGptDrawerProjectNameLabel(colors)() },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = colors.textPrimary,
                    unfocusedTextColor = colors.textPrimary,
                    focusedBorderColor = colors.accent,
                    unfocusedBorderColor = colors.divider,
                ),
            )
            Spacer(
                Modifier.height(8.dp),
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A blank path, empty or spaces only, shows the placeholder in tertiary colour; "
                // " gives the placeholder, "/a/b" shows itself in primary colour. weight(1f) gives
                // the text the width left beside the button, cut to one line with an ellipsis.
                Text(
                    text = getCreateProjectPath(createProjectPath)
                        .ifBlank { "Ingen mappe valgt" },
                    modifier = Modifier.weight(1f),
                    color = if (getCreateProjectPath(createProjectPath).isNotBlank()) {
                        colors.textPrimary
                    } else {
                        colors.textTertiary
                    },
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall,
                )
                // Remembered without keys, so one lambda lives across recompositions, tied to the
                // first showFolderPicker holder.
                val onPickFolder =
                    remember {
                        { ->
                            setShowFolderPicker(showFolderPicker, true)
                            // Gives the lambda a Unit result.
                            Unit
                        }
                    }
                TextButton(
                    onClick = onPickFolder,
                ) {
                    ChatGptDrawerFolderButtonLabel(colors)(this)
                }
            }
        }
    }
}
