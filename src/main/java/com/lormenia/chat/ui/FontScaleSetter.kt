/*
 * Forwards a chosen font scale unchanged to the settings store.
 */
package com.lormenia.chat.ui

import com.lormenia.chat.data.SettingsStore

private class FontScaleSetter(
    private val settings: SettingsStore,
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        settings.setFontScale(value)
    }
}
