/*
 * Shows the cancel label in the secondary text color, as a RowScope extension callable only within
 * a Row.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.VariantColors

@Composable
private fun RowScope.SortCancelText(strings: Strings) {
    Text(strings.cancel, color = VariantColors.textSecondary)
}
