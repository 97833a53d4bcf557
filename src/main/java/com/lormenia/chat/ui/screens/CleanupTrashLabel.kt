/*
 * Shows the fixed text "Papirkurv" and can only be called inside row content.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.CleanupTrashLabel() {
    Text("Papirkurv")
}
