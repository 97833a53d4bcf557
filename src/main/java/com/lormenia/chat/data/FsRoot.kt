package com.lormenia.chat.data

/** Una raíz con nombre y su URI. */
data class FsRoot(val label: String, val uri: String)
