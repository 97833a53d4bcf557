/*
 * Lists the fourteen destinations the UI can show, one constant each.
 */
package com.lormenia.chat.ui

enum class Screen { Chats, Chat, Settings, Voice, Files, Pcs, Tasks, Terminal, Git, Gotify, ProjectHistory, Cleanup, Archived, Trash }
