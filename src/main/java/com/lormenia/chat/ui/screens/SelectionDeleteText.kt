/*
 * Shows the delete label tinted with VariantColors.error instead of the default text color.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.VariantColors

@Composable
internal fun SelectionDeleteText(strings: Strings) {
    Text(strings.delete, color = VariantColors.error)
}
