/*
 * Renders the show-less label for a row slot in the default text style, with wording from Strings.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.Strings

private class ShowLessLabel(
    private val strings: Strings,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(strings.showLess)
    }
}
