/*
 * Builds secondary-coloured text content showing the given label.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.theme.VariantColors

private fun labelText(label: String): @Composable () -> Unit = {
    Text(label, color = VariantColors.textSecondary)
}
