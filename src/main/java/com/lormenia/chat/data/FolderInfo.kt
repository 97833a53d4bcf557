package com.lormenia.chat.data

/** A folder on the PC: its full path and its name. */
data class FolderInfo(val path: String, val name: String)
