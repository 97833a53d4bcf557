package com.lormenia.chat.data

/** One voice a TTS engine offers. */
data class VoiceEntry(val id: String, val name: String)
