package com.lormenia.chat.data

/**
 * A synthesized audio clip: its [audioId], the [audioUrl] it is fetched from,
 * its [duration] and the [engine] that produced it.
 */
data class VoiceClip(val audioId: String, val audioUrl: String, val duration: Double, val engine: String)
