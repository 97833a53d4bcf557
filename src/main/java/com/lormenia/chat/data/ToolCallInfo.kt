/*
 * Tracks one identified tool call; state defaults to "queued", with result and intent empty.
 */
package com.lormenia.chat.data

data class ToolCallInfo(
    val id: String,
    val name: String,
    val args: String = "",
    val state: String = "queued",
    val result: String = "",
    val isError: Boolean = false,
    val intent: String = "",
)
