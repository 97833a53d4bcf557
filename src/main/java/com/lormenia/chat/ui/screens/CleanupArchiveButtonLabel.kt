/*
 * Shows the fixed text "Arkiver" and can only be called inside row content, for example a button
 * body.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.CleanupArchiveButtonLabel() {
    Text("Arkiver")
}
