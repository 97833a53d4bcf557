/*
 * Shows the paste-here text in the theme's accent colour, callable only where a RowScope receiver
 * is available.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.VariantColors

@Composable
fun RowScope.PasteHereLabel(strings: Strings) {
    Text(strings.pasteHere, color = VariantColors.accent)
}
