/*
 * Shows the fixed text "Flytt til papirkurv" and can only be called inside row content, for
 * example a button.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.CleanupMoveToTrashLabel() {
    Text("Flytt til papirkurv")
}
