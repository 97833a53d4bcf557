/*
 * Callable (Boolean) -> Unit that stores its argument as the show-thinking setting in
 * SettingsStore.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.SettingsStore

internal class ShowThinkingSetter(
    @JvmField val settings: SettingsStore,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        settings.setShowThinking(enabled = it)
    }
}
