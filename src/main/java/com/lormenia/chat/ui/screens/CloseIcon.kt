/*
 * Draws the default back-arrow icon tinted with the theme's primary text colour, using the Strings
 * close text as its accessibility content description.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.VariantColors

@Composable
fun CloseIcon(strings: Strings) {
    Icon(Icons.Default.ArrowBack, contentDescription = strings.close, tint = VariantColors.textPrimary)
}
