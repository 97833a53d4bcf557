package com.lormenia.chat.data

/** Phases of a voice call. */
enum class VoicePhase { Idle, Listening, Transcribing, Thinking, Speaking, Error }
