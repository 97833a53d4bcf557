/*
 * Callable (Boolean) -> Unit that stores its argument as the haptics setting in SettingsStore.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.SettingsStore

internal class HapticsSetter(
    private val settings: SettingsStore,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        settings.setHaptics(enabled = value)
    }
}
