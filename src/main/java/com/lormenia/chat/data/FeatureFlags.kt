package com.lormenia.chat.data

/**
 * Глобальные флаги функций. Выключенная функция (OFF) не показывается в UI.
 */
object FeatureFlags {
    /** Голосовой ввод. */
    const val VoiceEnabled = false
}
