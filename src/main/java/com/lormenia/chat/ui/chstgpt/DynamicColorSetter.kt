/*
 * Callable (Boolean) -> Unit that stores its argument as the dynamic color setting in
 * SettingsStore.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.SettingsStore

internal class DynamicColorSetter(
    private val settings: SettingsStore,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        settings.setDynamicColor(enabled = value)
    }
}
