/*
 * Shows the rename text with default styling, unlike the red delete label.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.Strings

@Composable
internal fun SessionRowRenameLabel(
    strings: Strings,
) {
    Text(strings.rename)
}
