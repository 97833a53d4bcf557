package com.lormenia.chat.data

/** One speech-to-text or text-to-speech engine, with its install state and,
 *  for TTS engines, the [voices] it offers. */
data class VoiceEngine(
  val id: String,
  val name: String,
  val lang: String,
  val type: String,
  val hardware: String,
  val description: String,
  val downloadMB: Int,
  val installed: Boolean,
  val verified: Boolean,
  val bytes: Long,
  val voices: List<VoiceEntry> = emptyList(),
  /** Selected voice id; empty when none is set. */
  val voice: String = "",
)
