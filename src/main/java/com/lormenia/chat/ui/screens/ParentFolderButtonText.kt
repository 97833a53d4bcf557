/*
 * Renders the parent-folder label in the theme's small label style as the content of a text
 * button.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.Strings

internal class ParentFolderButtonText(
    private val strings: Strings,
) {
    /**
     * The former body of `TextButton(...) { ... }` trailing lambda.
     */
    @Suppress("UNUSED_PARAMETER")
    @Composable
    fun invoke(buttonScope: RowScope) {
        // The style is read from MaterialTheme, so it follows whichever theme wraps this
        // composable.
        Text(text = strings.parentFolder, style = MaterialTheme.typography.labelSmall)
    }
}
