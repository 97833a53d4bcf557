/*
 * Draws a fixed close label inside a row in the accent color, at the default text style.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.theme.VariantColors

@Composable
private fun RowScope.CloseLabel() {
    Text("Lukk", color = VariantColors.accent)
}
