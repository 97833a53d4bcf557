/*
 * Callable (Boolean) -> Unit that stores its argument as the notifications setting in
 * SettingsStore.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.SettingsStore

internal class NotificationsSetter(
    @JvmField val settings: SettingsStore,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        settings.setNotifications(enabled = it)
    }
}
