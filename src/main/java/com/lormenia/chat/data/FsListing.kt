package com.lormenia.chat.data

/** Ответ list: либо список дисков (roots), либо содержимое папки. */
data class FsListing(
    val path: String,
    val entries: List<FsEntry>,
    val roots: Boolean = false,
    val places: List<com.lormenia.chat.data.FsPlace> = emptyList(),
    val defaultPath: String = "",
    val platform: String = "",
)
