/*
 * Renders the cancel label as text in the secondary variant color, taken from the injected
 * strings, for use as the content of a text button's row.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.VariantColors

internal class CancelButtonText(
    private val strings: Strings,
) {
    /**
     * The former body of `TextButton(...) { ... }` trailing lambda.
     */
    @Suppress("UNUSED_PARAMETER")
    @Composable
    fun invoke(buttonScope: RowScope) {
        // The RowScope argument is never read; the label depends only on the strings field.
        Text(text = strings.cancel, color = VariantColors.textSecondary)
    }
}
