package com.lormenia.chat.data

/** Un lugar con nombre y su ruta. */
data class FsPlace(val label: String, val path: String)
