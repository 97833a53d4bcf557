/*
 * Renders the delete label from Strings as Material 3 Text tinted with the palette's error color,
 * setting it apart from the plain menu labels.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.VariantColors

/**
 * DeleteText — "delete" menu label in error color.
 */
class DeleteText(private val strings: Strings) {
    @Composable
    operator fun invoke() {
        val c = VariantColors
        Text(strings.delete, color = c.error)
    }
}
