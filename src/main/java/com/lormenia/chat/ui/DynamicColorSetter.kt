/*
 * Passes a dynamic-color on/off choice straight to the settings store as a callback.
 */
package com.lormenia.chat.ui

import com.lormenia.chat.data.SettingsStore

private class DynamicColorSetter(
    private val settings: SettingsStore,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        settings.setDynamicColor(value)
    }
}
