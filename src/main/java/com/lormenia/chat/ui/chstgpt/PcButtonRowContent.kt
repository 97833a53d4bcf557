/*
 * Renders a row of two text buttons, "Add PC" in the accent colour and "Manage" in the secondary
 * colour, each labelled in English or Norwegian from the english flag. Both buttons share the
 * pcDialog state with the rest of the dialog. Each click first sets pcDialog to false and then
 * invokes onOpenPcs.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

internal class PcButtonRowContent(
    private val onOpenPcs: () -> Unit,
    private val pcDialog: MutableState<Boolean>,
    private val english: Boolean,
    private val colors: ChatGptColors
) {
    @Composable
    operator fun invoke() {
        // Keyed on onOpenPcs, so a new callback produces a fresh lambda. Keeping the old one would
        // call a stale callback.
        val setDialogShown = remember<() -> Unit>(onOpenPcs) {
            ({
                pcDialog.value = false
                onOpenPcs()
            })
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            TextButton(onClick = setDialogShown) {
                Text(
                    text = if (english) "Add PC" else "Legg til",
                    color = colors.accent
                )
            }
            // Built separately from the first lambda, but does the same thing, so both buttons
            // close the dialog and then open the PC screen.
            val setDialogShown2 = remember<() -> Unit>(onOpenPcs) {
                ({
                    pcDialog.value = false
                    onOpenPcs()
                })
            }
            TextButton(onClick = setDialogShown2) {
                Text(
                    text = if (english) "Manage" else "Administrer",
                    color = colors.textSecondary
                )
            }
        }
    }
}
