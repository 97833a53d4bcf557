package com.lormenia.chat.data

/** Элемент содержимого (файл или папка). */
data class FsEntry(
    val name: String,
    val dir: Boolean,
    val size: Long = 0L,
    val mtime: Long = 0L,
    val relative: String = "",
)
