package com.lormenia.chat.data

data class TodoPhase(
    val name: String,
    val tasks: List<TodoTask>,
)
