/*
 * Immutable value describing one bridge session; the last three fields take defaults when omitted.
 */
package com.lormenia.chat.data

data class ActiveBridgeSession(
    val sessionFile: String,
    val sessionId: String,
    val cwd: String,
    val streaming: Boolean,
    val lastUsed: Long,
    val source: String = "bridge-runtime",
    val instanceId: String = "",
    val reportedAt: Long = 0L
)
