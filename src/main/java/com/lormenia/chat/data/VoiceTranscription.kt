package com.lormenia.chat.data

/** Text the PC heard in a clip, the engine that heard it and the clip's length in seconds. */
data class VoiceTranscription(val text: String, val engine: String, val duration: Double)
