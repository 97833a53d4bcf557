package com.lormenia.chat.data

/** Result of opening a session together with its history. */
data class OpenSessionResult(
    val state: ChatState?,
    val messages: List<ChatMessage>,
    val session: SessionSummary?,
    val cwd: String,
    val readOnly: Boolean,
    val reason: String
)
