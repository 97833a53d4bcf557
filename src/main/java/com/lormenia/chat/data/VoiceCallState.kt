package com.lormenia.chat.data

/** State of a voice call. */
data class VoiceCallState(
    val active: Boolean = false,
    val phase: VoicePhase = VoicePhase.Idle,
    val handsFree: Boolean = true,
    val level: Float = 0f,
    val transcript: String = "",
    val reply: String = "",
    val error: String = "",
    val elapsedMs: Long = 0L,
    val turns: Int = 0,
    val muted: Boolean = false,
)
