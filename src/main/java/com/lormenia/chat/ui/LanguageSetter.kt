/*
 * Forwards the chosen language string unchanged to the settings store.
 */
package com.lormenia.chat.ui

import com.lormenia.chat.data.SettingsStore

private class LanguageSetter(
    private val settings: SettingsStore,
) : (String) -> Unit {
    override fun invoke(value: String) {
        settings.setLanguage(value)
    }
}
