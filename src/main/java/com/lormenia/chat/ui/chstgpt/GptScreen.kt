package com.lormenia.chat.ui.chstgpt

/** The screens the ChatGPT-style root switches between. */
enum class GptScreen { Chat, Files, Pcs, Tasks, Terminal, Git, ProjectHistory, Cleanup, Archived, Trash, Settings }
