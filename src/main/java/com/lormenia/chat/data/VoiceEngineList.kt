package com.lormenia.chat.data

/** The available STT and TTS engines together with the current selection. */
data class VoiceEngineList(
  val sttEngine: String,
  val ttsEngine: String,
  val ttsVoice: String,
  val sttEngines: List<VoiceEngine>,
  val ttsEngines: List<VoiceEngine>,
  val installed: Boolean,
  val python: Boolean,
  val profile: String,
  val settings: Map<String, Any?>,
)
