/*
 * Writes the chosen theme string unchanged into the settings store.
 */
package com.lormenia.chat.ui

import com.lormenia.chat.data.SettingsStore

private class ThemeSetter(
    private val settings: SettingsStore,
) : (String) -> Unit {
    override fun invoke(value: String) {
        settings.setTheme(value)
    }
}
