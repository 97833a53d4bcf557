/*
 * Callable (String) -> Unit that passes its argument to SettingsStore as the language.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.SettingsStore

internal class LanguageSetter(
    private val settings: SettingsStore,
) : (String) -> Unit {
    override fun invoke(value: String) {
        settings.setLanguage(language = value)
    }
}
