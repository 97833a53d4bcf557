/*
 * Models a task session's events as one closed hierarchy: start, activity text, tool calls,
 * approval prompts, file changes, end states and connection changes; each carries a session id for
 * routing.
 */
package com.lormenia.chat.data

/**
 * Being sealed, a when over these subclasses can be exhaustive without an else branch.
 */
sealed class TaskEvent {
    data class Started(val sessionId: String, val title: String, val modelName: String, val cwd: String) : TaskEvent()
    data class Activity(val sessionId: String, val text: String) : TaskEvent()
    data class ToolStarted(val sessionId: String, val name: String, val args: String) : TaskEvent()
    data class ToolEnded(val sessionId: String, val name: String, val result: String, val isError: Boolean) : TaskEvent()
    data class ApprovalRequest(val sessionId: String, val request: UiRequest) : TaskEvent()
    data class ApprovalResolved(val sessionId: String) : TaskEvent()
    data class FileChanged(val sessionId: String, val path: String) : TaskEvent()
    data class Completed(val sessionId: String) : TaskEvent()
    data class Failed(val sessionId: String, val error: String) : TaskEvent()
    data class Cancelled(val sessionId: String) : TaskEvent()
    /**
     * The session id has a default here, so the two connection events can be built without naming
     * a session.
     */
    data class ConnectionLost(val sessionId: String = "") : TaskEvent()
    data class ConnectionRestored(val sessionId: String = "") : TaskEvent()
}
