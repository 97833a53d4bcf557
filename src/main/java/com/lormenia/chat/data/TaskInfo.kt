/*
 * Immutable record of one task in a chat session: its state, timing, tool calls, changed files,
 * errors and any pending approval request.
 */
package com.lormenia.chat.data

import java.util.UUID

/**
 * Each instance built with defaults gets a fresh random UUID as id and its construction time in
 * milliseconds as startedAt.
 */
data class TaskInfo(
    val id: String = UUID.randomUUID().toString(),
    val sessionId: String = "",
    val sessionTitle: String = "",
    val pcId: String = "",
    val modelName: String = "",
    val cwd: String = "",
    val state: TaskState = TaskState.RUNNING,
    val startedAt: Long = System.currentTimeMillis(),
    val endedAt: Long = 0L,
    val lastActivity: String = "",
    val tools: List<TaskToolCall> = emptyList(),
    val filesChanged: List<String> = emptyList(),
    val error: String = "",
    val activityLog: List<String> = emptyList(),
    val pendingApproval: UiRequest? = null
)
