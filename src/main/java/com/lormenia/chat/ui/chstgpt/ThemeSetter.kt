/*
 * Callable (String) -> Unit that passes its argument to SettingsStore as the theme.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.SettingsStore

internal class ThemeSetter(
    @JvmField val settings: SettingsStore,
) : (String) -> Unit {
    override fun invoke(it: String) {
        settings.setTheme(theme = it)
    }
}
