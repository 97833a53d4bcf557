/*
 * Callback forwarding the chosen speech-language string unchanged to the settings store.
 */
package com.lormenia.chat.ui

import com.lormenia.chat.data.SettingsStore

private class SpeechLanguageSetter(
    private val settings: SettingsStore,
) : (String) -> Unit {
    override fun invoke(value: String) {
        settings.setSpeechLanguage(value)
    }
}
