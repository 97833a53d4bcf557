package com.lormenia.chat.ui.screens

/**
 * One changed path in the working tree, with its [status] and whether it has [staged] and/or
 * [unstaged] changes.
 */
data class GitFile(
    val path: String,
    val status: String,
    val staged: Boolean,
    val unstaged: Boolean,
)
