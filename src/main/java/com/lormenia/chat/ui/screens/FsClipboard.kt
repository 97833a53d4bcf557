package com.lormenia.chat.ui.screens

/**
 * Copy/cut buffer for the file browser: the source location and the entries taken from it.
 * Pure data, no behaviour.
 */
internal data class FsClipboard(
    val tab: Int,          // tab the entries were taken from
    val rootUri: String,   // root of the source location
    val dir: List<String>, // source directory segments
    val pcDir: String,     // PC-side source directory
    val entries: List<com.lormenia.chat.data.FsEntry>,
    val cut: Boolean,      // false = copy, true = move
)
