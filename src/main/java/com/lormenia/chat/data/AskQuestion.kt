package com.lormenia.chat.data

/** One question with its answer options. */
data class AskQuestion(
    val id: String,
    val question: String,
    val header: String = "",
    val options: List<AskOption> = emptyList(),
    val multi: Boolean = false,
)
