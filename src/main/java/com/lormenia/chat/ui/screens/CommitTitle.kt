/*
 * Draws the fixed "Commit" title in the theme's primary text color, at the default text style.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.theme.VariantColors

@Composable
private fun CommitTitle() {
    Text("Commit", color = VariantColors.textPrimary)
}
