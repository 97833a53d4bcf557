/*
 * Result of an update check; the defaults mean no update, and a non-empty error marks a failed
 * check.
 */
package com.lormenia.chat.data

data class UpdateInfo(
    val available: Boolean = false,
    val androidVersion: String = "",
    val androidVersionCode: Int = 0,
    val androidUrl: String = "",
    val androidSha256: String = "",
    val changelog: String = "",
    val error: String = "",
)
