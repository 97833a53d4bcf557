/*
 * One terminal command and its output, defaulting to running with no exit code.
 */
package com.lormenia.chat.data

data class TerminalEntry(
    val id: Long,
    val command: String,
    val output: String = "",
    val running: Boolean = true,
    val exitCode: Int? = null,
    val isError: Boolean = false,
)
