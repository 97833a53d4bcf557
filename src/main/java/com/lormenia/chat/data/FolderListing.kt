package com.lormenia.chat.data

/** Список подпапок ПК. parent — родительский путь (для «назад»). */
data class FolderListing(
    val path: String,
    val parent: String,
    val dirs: List<FolderInfo>,
)
