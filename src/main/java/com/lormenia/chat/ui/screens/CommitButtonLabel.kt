/*
 * Draws the fixed "Commit" text in the accent color; the RowScope receiver means it can only be
 * called from row content such as a button.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.theme.VariantColors

@Composable
private fun RowScope.CommitButtonLabel() {
    Text(
        "Commit",
        color = VariantColors.accent,
    )
}
