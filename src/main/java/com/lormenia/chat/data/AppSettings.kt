package com.lormenia.chat.data

/**
 * Every field has a default, so AppSettings() yields a complete settings value, and a change is
 * made with copy() on just the fields it touches. Being a data class, equality covers every field,
 * so two values differing only in a token or in fontScale compare unequal.
 */
data class AppSettings(
    val baseUrl: String = "",
    val paired: Boolean = false,
    val theme: String = "dark",
    val dynamicColor: Boolean = false,
    val language: String = "nb",
    val fontScale: Float = 1f,
    val haptics: Boolean = true,
    val notifications: Boolean = true,
    val showThinking: Boolean = false,
    val activityDetailLevel: Int = 0,
    val speechLanguage: String = "nb-NO",
    val lastCwd: String = "",
    val lastSession: String = "",
    /** Last-picked model identity. */
    val lastModelProvider: String = "",
    val lastModelId: String = "",
    val lastModelName: String = "",
    val displayName: String = "",
    val voiceHandsFree: Boolean = true,
    val approvalMode: String = "always-ask",
    /** Preferred STT engine (empty = default). */
    val sttEngine: String = "",
    /** Preferred TTS engine (empty = default). */
    val ttsEngine: String = "",
    /** TTS speed multiplier. */
    val voiceSpeed: Float = 1.0f,
    /** Barge-in: pause assistant playback when the user starts speaking. */
    val voiceBargeIn: Boolean = true,
    val voiceAutoListen: Boolean = true,
    /** Optional wake-on-LAN relay service URL. */
    val wolServiceUrl: String = "",
    /** Optional API token for the WoL relay. */
    val wolServiceToken: String = "",
    /** Use animated activity indicators. */
    val animatedActiveIndicator: Boolean = true,
    /** Gotify push notifications. */
    val gotifyEnabled: Boolean = false,
    /** Gotify base URL. */
    val gotifyServer: String = "",
    /** Gotify application token used to send messages. */
    val gotifyToken: String = "",
    /** Shell panel text size. */
    val terminalFontSize: Int = 14,
    val resourceMonitorEnabled: Boolean = true,
    val pinMessagesEnabled: Boolean = true,
)
