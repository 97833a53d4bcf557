/*
 * Composable that shows the name hint from the supplied strings as one Text when invoked.
 */
package com.lormenia.chat.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.Strings

internal class RenameDialogNameHintText(private val strings: Strings) {
    @Composable
    operator fun invoke() {
        Text(strings.nameHint)
    }
}
