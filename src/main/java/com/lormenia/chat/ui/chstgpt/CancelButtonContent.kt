/*
 * Renders a text button labelled with the localized cancel string that closes the PC dialog by
 * writing false into the shared pcDialog state.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.lormenia.chat.ui.Strings

internal class CancelButtonContent(
    private val pcDialog: MutableState<Boolean>,
    private val strings: Strings,
    private val colors: ChatGptColors
) {
    @Composable
    operator fun invoke() {
        // Remembered with no keys, so one click lambda is kept across recompositions.
        val setDialogShown = remember<() -> Unit> {
            ({
                pcDialog.value = false
            })
        }
        TextButton(onClick = setDialogShown) {
            Text(
                text = strings.cancel,
                color = colors.textSecondary
            )
        }
    }
}
