/*
 * Shows the addPhoneFolder label in the accent color, as a RowScope extension usable only inside a
 * Row.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.VariantColors

@Composable
private fun RowScope.PhoneRootsAddFolderText(strings: Strings) {
    Text(strings.addPhoneFolder, color = VariantColors.accent)
}
