/*
 * Immutable state whose defaults mean disconnected, nothing ready and no endpoint; update it with
 * copy().
 */
package com.lormenia.chat.ui.screens

internal data class TabUiState(
    val status: String = "Ikke tilkoblet",
    val connected: Boolean = false,
    val webViewReady: Boolean = false,
    val xtermReady: Boolean = false,
    val ptyReady: Boolean = false,
    val endpoint: String = "",
)
