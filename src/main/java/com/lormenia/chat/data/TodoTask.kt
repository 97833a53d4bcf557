package com.lormenia.chat.data

data class TodoTask(
    val content: String,
    val status: String,
    val blocker: String = "",
) {
    /**
     * Exact, case-sensitive matches; any other status leaves both flags false.
     */
    val done get() = status == "completed"
    val abandoned get() = status == "abandoned"
}
