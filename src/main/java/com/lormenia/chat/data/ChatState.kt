/*
 * Immutable snapshot of a chat session's status, where every field defaults to empty, zero, false
 * or null, so a blank state needs no arguments.
 */
package com.lormenia.chat.data

data class ChatState(
    val sessionId: String = "",
    val sessionFile: String = "",
    val sessionName: String = "",
    val model: ModelInfo? = null,
    val isStreaming: Boolean = false,
    val isCompacting: Boolean = false,
    val messageCount: Int = 0,
    val queuedMessageCount: Int = 0,
    val isSettled: Boolean = false,
    val todoPhases: List<TodoPhase> = emptyList(),
    val tokensPerSecond: Double? = null,
    val contextTokens: Int = 0,
    val contextWindow: Int = 0,
    val contextPercent: Double = 0.0,
    val thinkingLevel: String = "",
)
