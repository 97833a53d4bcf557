/*
 * Shows the renameFile label with the default Text color and no modifier.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.Strings

@Composable
private fun SelectionRenameText(strings: Strings) {
    Text(strings.renameFile)
}
