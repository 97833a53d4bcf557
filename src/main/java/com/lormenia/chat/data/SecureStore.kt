package com.lormenia.chat.data

import android.content.Context

/**
 * One secret (an access token) kept under [key] in the app's private storage, apart from the
 * plain settings.
 */
class SecureStore(context: Context, private val key: String = "bridge_token") {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun get(): String? = prefs.getString(key, null)

    fun put(value: String) { prefs.edit().putString(key, value).apply() }

    fun clear() { prefs.edit().remove(key).apply() }

    private companion object {
        const val PREFS = "omp_secure"
    }
}
