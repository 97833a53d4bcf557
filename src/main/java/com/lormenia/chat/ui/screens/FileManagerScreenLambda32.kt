/*
 * Small secondary-coloured label with the fixed text "Mappenavn" in labelSmall style. The text is
 * a literal here rather than a LocalStrings lookup.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.theme.VariantColors

val FileManagerScreenLambda32: @Composable () -> Unit = {
    Text("Mappenavn", color = VariantColors.textSecondary, style = MaterialTheme.typography.labelSmall)
}
