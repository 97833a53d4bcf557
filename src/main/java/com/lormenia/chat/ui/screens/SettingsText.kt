/*
 * Renders the settings label taken from the injected Strings as a plain Material 3 Text with
 * default styling.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.lormenia.chat.ui.Strings

/**
 * SettingsText — "settings" menu label.
 */
class SettingsText(private val strings: Strings) {
    @Composable
    operator fun invoke() {
        Text(strings.settings)
    }
}
