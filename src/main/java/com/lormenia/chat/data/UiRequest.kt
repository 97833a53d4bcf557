package com.lormenia.chat.data

// Extension UI request shown to the user; "select" and "confirm" are approvals.
data class UiRequest(
    val id: String,
    val method: String,
    val title: String = "",
    val message: String = "",
    val options: List<String> = emptyList(),
    val questions: List<AskQuestion> = emptyList(),
    val placeholder: String = "",
    val prefill: String = "",
    val cwd: String = "",
) {
    /**
     * Only "select" and "confirm" count as approvals; any other method, including an empty one,
     * does not.
     */
    val isApproval get() = method == "select" || method == "confirm"
}
