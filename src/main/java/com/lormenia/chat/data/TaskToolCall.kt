/*
 * Records one tool call; startedAt defaults to construction time in epoch milliseconds, endedAt to
 * 0.
 */
package com.lormenia.chat.data

data class TaskToolCall(
    val name: String,
    val args: String = "",
    val result: String = "",
    val isError: Boolean = false,
    val startedAt: Long = System.currentTimeMillis(),
    val endedAt: Long = 0,
)
