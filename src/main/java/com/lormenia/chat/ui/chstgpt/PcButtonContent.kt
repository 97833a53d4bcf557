/*
 * Builds a text button that first hides the PC chooser dialog by setting its shared boolean state
 * to false, then calls the open-PCs handler. The label is in English or Norwegian, depending on
 * the english flag.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PcButtonContent(
    private val onOpenPcs: () -> Unit,
    private val pcDialog: MutableState<Boolean>,
    private val english: Boolean,
    private val c: ChatGptColors,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = {
                pcDialog.value = false
                onOpenPcs()
            },
        ) { Text(if (english) "Manage" else "Administrer", color = c.textSecondary) }
    }
}
