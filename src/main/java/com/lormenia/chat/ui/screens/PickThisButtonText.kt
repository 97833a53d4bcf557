/*
 * Renders the pick-this label in the accent variant color as the content of a text button's row.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.VariantColors

internal class PickThisButtonText(
    private val strings: Strings,
) {
    /**
     * The former body of `TextButton(...) { ... }` trailing lambda.
     */
    @Suppress("UNUSED_PARAMETER")
    @Composable
    fun invoke(buttonScope: RowScope) {
        // The label uses the accent color, while the cancel label uses the secondary text color.
        Text(text = strings.pickThis, color = VariantColors.accent)
    }
}
