/*
 * Supplies accent-coloured button content showing the retry string; the RowScope receiver lets it
 * fill a button's content slot.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.VariantColors

private fun retryLabel(strings: Strings): @Composable RowScope.() -> Unit = {
    Text(strings.retry, color = VariantColors.accent)
}
