/*
 * Invoked as a RowScope extension, shows the save label from the supplied strings as one Text.
 */
package com.lormenia.chat.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.Strings

internal class RenameDialogSaveText(private val strings: Strings) {
    @Composable
    operator fun RowScope.invoke() { Text(strings.save) }
}
