/*
 * Supplies accent-coloured text content for a confirm button, showing the given string.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.theme.VariantColors

private fun confirmButtonLabel(confirm: String): @Composable RowScope.() -> Unit = {
    Text(confirm, color = VariantColors.accent)
}
