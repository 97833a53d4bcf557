/*
 * Models one chat entry whose kind is set by its role string; all fields except id and role have
 * defaults.
 */
package com.lormenia.chat.data

data class ChatMessage(
    val id: String,
    val parentId: String = "",
    val role: String,
    val text: String = "",
    val thinking: String = "",
    val toolCalls: List<ToolCallInfo> = emptyList(),
    val toolCallId: String = "",
    val toolName: String = "",
    val isError: Boolean = false,
    val timestamp: Long = 0,
    val model: String = "",
    val status: String = "done",
    val images: Int = 0,
    val streaming: Boolean = false,
    val usage: Usage? = null,
    val error: String = "",
) {
    /**
     * Each role check is an exact, case-sensitive string comparison, so any other role value
     * matches none of them.
     */
    val isUser get() = role == "user"
    val isAssistant get() = role == "assistant"
    val isTool get() = role == "tool"
    val isTerminal get() = role == "terminal"
    val isSystem get() = role == "system"
}
