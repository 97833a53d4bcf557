/*
 * Draws a small accent-coloured label with the localized show-details text, in the labelSmall
 * style of the current Material theme; it keeps no state and only reads its Strings.
 */
package com.lormenia.chat.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.nimayAccent

internal class ShowDetailsLabel(
    private val strings: Strings,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            text = strings.showDetails,
            color = nimayAccent,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
