/*
 * Immutable record of one session's metadata, counts, last-update time and archived flag.
 */
package com.lormenia.chat.data

data class SessionSummary(
    val id: String,
    val file: String,
    val cwd: String,
    val title: String,
    val model: String,
    val messageCount: Int,
    val toolCount: Int,
    val updatedAt: Long,
    val archived: Boolean,
    val projectId: String = "",
)
