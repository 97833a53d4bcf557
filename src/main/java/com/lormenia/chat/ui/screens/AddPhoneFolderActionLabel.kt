/*
 * Shows the add-phone-folder label text in the accent color, as a RowScope extension invoke so it
 * can only be called inside a Row.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.VariantColors

private class AddPhoneFolderActionLabel(private val strings: Strings) {
    @Composable
    operator fun RowScope.invoke() {
        Text(strings.addPhoneFolder, color = VariantColors.accent)
    }
}
