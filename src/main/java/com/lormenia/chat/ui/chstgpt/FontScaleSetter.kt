/*
 * Callable (Float) -> Unit that passes its argument to SettingsStore as the font scale.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.SettingsStore

internal class FontScaleSetter(
    private val settings: SettingsStore,
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        settings.setFontScale(scale = value)
    }
}
