/*
 * Shows the delete text in the scheme's error color, the same color used to tint the delete icon.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.Strings

@Composable
internal fun SessionRowDeleteLabel(
    strings: Strings,
    scheme: ColorScheme,
) {
    Text(strings.delete, color = scheme.error)
}
