/*
 * Draws a fixed label with no color set, so it inherits the ambient content color.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun CommitMessageLabel() {
    Text("Commit-melding")
}
