/*
 * Persists the app's settings in a private SharedPreferences file and the connection token through
 * SecureStore, and exposes them as one observable AppSettings snapshot. Every setter writes its
 * key or keys with apply() and then calls refresh(), which rebuilds the whole snapshot through
 * read() and publishes it on state. The first snapshot is read while the object is constructed.
 * The companion helpers turn a typed or scanned server address into a base URL and pull a token
 * out of its query string, ready for saveConnection.
 */
package com.lormenia.chat.data

import android.content.Context
import android.content.SharedPreferences
import java.net.URLDecoder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SettingsStore(context: Context) {

    /**
     * Holds the application context rather than the one passed in, so a store built from an
     * Activity does not keep that Activity alive.
     */
    val context: Context = context.applicationContext
    private val appContext = context.applicationContext
    private val prefs: SharedPreferences =
        appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private val secure = SecureStore(appContext)
    /**
     * Initializers run in declaration order, and read() needs prefs and secure, so this line must
     * stay below them or read() would meet uninitialized fields.
     */
    private val _state = MutableStateFlow(read())
    val state: StateFlow<AppSettings> = _state.asStateFlow()

    /**
     * Reads the stored value directly instead of going through state, so it returns an empty
     * string when no URL has been saved.
     */
    fun baseUrl(): String = prefs.getString(KEY_BASE_URL, "") ?: ""
    fun updateBaseUrl(url: String) {
        val b = normalizeBaseUrl(url)
        if (b.isNotBlank() && b != baseUrl()) {
            prefs.edit().putString(KEY_BASE_URL, b).apply()
            refresh()
        }
    }
    /**
     * Asks SecureStore on each call, and is not read from the state snapshot.
     */
    fun token(): String? = secure.get()
    /** The remembered working folder, or null when none is remembered. */
    fun lastCwd(): String? = state.value.lastCwd.ifBlank { null }

    /**
     * Builds a fresh snapshot from the stored values, using each key's default when it is missing;
     * paired is true only when a base URL is stored and SecureStore also returns a token.
     */
    fun read(): AppSettings {
        val base = prefs.getString(KEY_BASE_URL, "") ?: ""
        return AppSettings(
            baseUrl = base,
            paired = base.isNotEmpty() && secure.get() != null,
            theme = prefs.getString(KEY_THEME, "dark") ?: "dark",
            dynamicColor = prefs.getBoolean(KEY_DYNAMIC, false),
            language = prefs.getString(KEY_LANGUAGE, "") ?: "",
            fontScale = prefs.getFloat(KEY_FONT_SCALE, 1f),
            haptics = prefs.getBoolean(KEY_HAPTICS, true),
            notifications = prefs.getBoolean(KEY_NOTIFICATIONS, true),
            showThinking = prefs.getBoolean(KEY_THINKING, false),
            activityDetailLevel = prefs.getInt(KEY_ACTIVITY_DETAIL, 0),
            speechLanguage = prefs.getString(KEY_SPEECH, "") ?: "",
            lastCwd = prefs.getString(KEY_LAST_CWD, "") ?: "",
            lastSession = prefs.getString(KEY_LAST_SESSION, "") ?: "",
            lastModelProvider = prefs.getString(KEY_LAST_MODEL_PROVIDER, "") ?: "",
            lastModelId = prefs.getString(KEY_LAST_MODEL_ID, "") ?: "",
            lastModelName = prefs.getString(KEY_LAST_MODEL_NAME, "") ?: "",
            displayName = prefs.getString(KEY_NAME, "") ?: "",
            voiceHandsFree = prefs.getBoolean(KEY_VOICE_HANDSFREE, true),
            approvalMode = prefs.getString(KEY_APPROVAL_MODE, "always-ask") ?: "always-ask",
            sttEngine = prefs.getString(KEY_STT_ENGINE, "") ?: "",
            ttsEngine = prefs.getString(KEY_TTS_ENGINE, "") ?: "",
            voiceSpeed = prefs.getFloat(KEY_VOICE_SPEED, 1.0f),
            voiceBargeIn = prefs.getBoolean(KEY_VOICE_BARGE_IN, true),
            voiceAutoListen = prefs.getBoolean(KEY_VOICE_AUTO_LISTEN, true),
            wolServiceUrl = prefs.getString(KEY_WOL_SERVICE_URL, "") ?: "",
            wolServiceToken = prefs.getString(KEY_WOL_SERVICE_TOKEN, "") ?: "",
            animatedActiveIndicator = prefs.getBoolean(KEY_ANIMATED_ACTIVE, true),
            gotifyEnabled = prefs.getBoolean(KEY_GOTIFY_ENABLED, false),
            gotifyServer = prefs.getString(KEY_GOTIFY_SERVER, "") ?: "",
            gotifyToken = prefs.getString(KEY_GOTIFY_TOKEN, "") ?: "",
            terminalFontSize = prefs.getInt(KEY_TERMINAL_FONT_SIZE, 14),
            resourceMonitorEnabled = prefs.getBoolean(KEY_RESOURCE_MONITOR, true),
            pinMessagesEnabled = prefs.getBoolean(KEY_PIN_MESSAGES, true),
        )
    }

    /**
     * Writes both the normalized URL and the token before the single refresh, so the published
     * paired flag reflects both; unlike updateBaseUrl it does not skip a blank or unchanged
     * address.
     */
    fun saveConnection(baseUrl: String, token: String) {
        val b = normalizeBaseUrl(baseUrl)
        prefs.edit().putString(KEY_BASE_URL, b).apply()
        secure.put(token)
        refresh()
    }

    /**
     * Removes only the address and the token, so paired turns false while every other setting is
     * kept.
     */
    fun clearConnection() {
        prefs.edit().remove(KEY_BASE_URL).apply()
        secure.clear()
        refresh()
    }

    fun setTheme(theme: String) { prefs.edit().putString(KEY_THEME, theme).apply(); refresh() }
    fun setDynamicColor(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_DYNAMIC, enabled).apply(); refresh()
    }
    fun setLanguage(language: String) {
        prefs.edit().putString(KEY_LANGUAGE, language).apply(); refresh()
    }
    fun setFontScale(scale: Float) {
        // Clamps into 0.8..1.35 before storing, so a request of 2.0 is saved as 1.35.
        prefs.edit().putFloat(KEY_FONT_SCALE, scale.coerceIn(0.8f, 1.35f)).apply(); refresh()
    }
    fun setHaptics(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_HAPTICS, enabled).apply(); refresh()
    }
    fun setNotifications(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_NOTIFICATIONS, enabled).apply(); refresh()
    }
    fun setShowThinking(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_THINKING, enabled).apply(); refresh()
    }
    fun setActivityDetailLevel(level: Int) {
        // Keeps only levels 0 and 1: a 5 is stored as 1 and a negative value as 0.
        prefs.edit().putInt(KEY_ACTIVITY_DETAIL, level.coerceIn(0, 1)).apply(); refresh()
    }
    fun setSpeechLanguage(language: String) {
        prefs.edit().putString(KEY_SPEECH, language).apply(); refresh()
    }
    fun setDisplayName(name: String) {
        prefs.edit().putString(KEY_NAME, name).apply(); refresh()
    }
    fun setVoiceHandsFree(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_VOICE_HANDSFREE, enabled).apply(); refresh()
    }
    fun setApprovalMode(mode: String) {
        prefs.edit().putString(KEY_APPROVAL_MODE, mode).apply(); refresh()
    }
    fun setSttEngine(engineId: String) {
        prefs.edit().putString(KEY_STT_ENGINE, engineId).apply(); refresh()
    }
    fun setTtsEngine(engineId: String) {
        prefs.edit().putString(KEY_TTS_ENGINE, engineId).apply(); refresh()
    }
    fun setVoiceSpeed(speed: Float) {
        // Clamps into 0.5..2.0, so 3.0 is stored as 2.0.
        prefs.edit().putFloat(KEY_VOICE_SPEED, speed.coerceIn(0.5f, 2.0f)).apply(); refresh()
    }
    fun setVoiceBargeIn(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_VOICE_BARGE_IN, enabled).apply(); refresh()
    }
    fun setVoiceAutoListen(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_VOICE_AUTO_LISTEN, enabled).apply(); refresh()
    }
    fun setWolServiceUrl(url: String) {
        // This URL and the token below are trimmed before they are stored, while the other text
        // settings are stored exactly as given.
        prefs.edit().putString(KEY_WOL_SERVICE_URL, url.trim()).apply(); refresh()
    }
    fun setWolServiceToken(token: String) {
        prefs.edit().putString(KEY_WOL_SERVICE_TOKEN, token.trim()).apply(); refresh()
    }
    fun setAnimatedActiveIndicator(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_ANIMATED_ACTIVE, enabled).apply(); refresh()
    }
    fun setGotifyEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_GOTIFY_ENABLED, enabled).apply(); refresh()
    }
    fun setGotifyServer(server: String) {
        prefs.edit().putString(KEY_GOTIFY_SERVER, server).apply(); refresh()
    }
    fun setGotifyToken(token: String) {
        prefs.edit().putString(KEY_GOTIFY_TOKEN, token).apply(); refresh()
    }
    fun setTerminalFontSize(size: Int) {
        // Clamps into 10..28, so 8 is stored as 10.
        prefs.edit().putInt(KEY_TERMINAL_FONT_SIZE, size.coerceIn(10, 28)).apply(); refresh()
    }
    fun setResourceMonitorEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_RESOURCE_MONITOR, enabled).apply(); refresh()
    }
    fun setPinMessagesEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_PIN_MESSAGES, enabled).apply(); refresh()
    }

    /**
     * Both keys are written in one edit; a null session file is stored as an empty string.
     */
    fun rememberLast(cwd: String, sessionFile: String?) {
        prefs.edit().putString(KEY_LAST_CWD, cwd).putString(KEY_LAST_SESSION, sessionFile ?: "").apply()
        refresh()
    }
    fun rememberModel(provider: String, id: String, name: String) {
        prefs.edit()
            .putString(KEY_LAST_MODEL_PROVIDER, provider)
            .putString(KEY_LAST_MODEL_ID, id)
            .putString(KEY_LAST_MODEL_NAME, name).apply()
        refresh()
    }

    /**
     * StateFlow only notifies collectors when the new snapshot is not equal to the current one.
     */
    private fun refresh() { _state.value = read() }

    companion object {
        private const val PREFS = "ompchat_prefs"
        private const val KEY_BASE_URL = "base_url"
        private const val KEY_THEME = "theme"
        private const val KEY_DYNAMIC = "dynamic_color"
        private const val KEY_LANGUAGE = "language"
        private const val KEY_FONT_SCALE = "font_scale"
        private const val KEY_HAPTICS = "haptics"
        private const val KEY_NOTIFICATIONS = "notifications"
        private const val KEY_THINKING = "show_thinking"
        private const val KEY_ACTIVITY_DETAIL = "activity_detail_level"
        private const val KEY_SPEECH = "speech_lang"
        private const val KEY_LAST_CWD = ""
        private const val KEY_LAST_SESSION = "last_session"
        private const val KEY_LAST_MODEL_PROVIDER = "last_model_provider"
        private const val KEY_LAST_MODEL_ID = "last_model_id"
        private const val KEY_LAST_MODEL_NAME = "last_model_name"
        private const val KEY_NAME = "display_name"
        private const val KEY_VOICE_HANDSFREE = "voice_hands_free"
        private const val KEY_APPROVAL_MODE = "approval_mode"
        private const val KEY_STT_ENGINE = "stt_engine"
        private const val KEY_TTS_ENGINE = "tts_engine"
        private const val KEY_VOICE_SPEED = "voice_speed"
        private const val KEY_VOICE_BARGE_IN = "voice_barge_in"
        private const val KEY_VOICE_AUTO_LISTEN = "voice_auto_listen"
        private const val KEY_WOL_SERVICE_URL = "wol_service_url"
        private const val KEY_WOL_SERVICE_TOKEN = "wol_service_token"
        private const val KEY_ANIMATED_ACTIVE = "animated_active_indicator"
        private const val KEY_GOTIFY_ENABLED = "gotify_enabled"
        private const val KEY_GOTIFY_SERVER = "gotify_server"
        private const val KEY_GOTIFY_TOKEN = "gotify_token"
        private const val KEY_TERMINAL_FONT_SIZE = "terminal_font_size"
        private const val KEY_RESOURCE_MONITOR = "resource_monitor_enabled"
        private const val KEY_PIN_MESSAGES = "pin_messages_enabled"

        /**
         * Turn whatever the user typed/scanned into the canonical app base URL.
         * Rewrites known prefixes to http (wss to https), adds a missing scheme, normalizes
         * the scheme's case and strips the query string and fragment.
         */
        fun normalizeBaseUrl(raw: String): String {
            var s = raw.trim()
            if (s.isEmpty()) return ""
            val lower = s.lowercase()
            for ((prefix, scheme) in listOf("ws://" to "http://", "wss://" to "https://", "tcp://" to "http://"))
                if (lower.startsWith(prefix)) { s = scheme + s.substring(prefix.length); break }
            if (!Regex("^https?://", RegexOption.IGNORE_CASE).containsMatchIn(s)) s = "http://$s"
            val withScheme =
                if (s.startsWith("https://", true)) "https://" + s.substring(8) else "http://" + s.substring(7)
            var url = withScheme.substringBefore('?').substringBefore('#')
                .trimEnd('/')
            if (url.endsWith("")) url = url.removeSuffix("")
            return url
        }

        /** Pull a session token out of a typed/scanned `…?token=…` URL, if present. */
        fun tokenFrom(raw: String): String? {
            // Without a '?' the query is empty and no token is returned.
            val q = raw.substringAfter('?', "")
            if (q.isEmpty()) return null
            // Parameters are checked in order and the first one named token, api_key or key, in
            // any case, wins.
            for (p in q.split('&')) {
                val k = p.substringBefore('=')
                if (k.equals("token", true) || k.equals("api_key", true) || k.equals("key", true)) {
                    // The value is everything after the first '='; a parameter with no '=' gives
                    // an empty string rather than null.
                    val v = p.substringAfter('=', "")
                    // Percent escapes are decoded, so "Token=a%2Bb" gives "a+b"; if decoding
                    // throws, the raw text is returned instead.
                    return try { URLDecoder.decode(v, "UTF-8") } catch (_: Exception) { v }
                }
            }
            return null
        }
    }
}
