package com.lormenia.chat.data

/** Free and total bytes of a disk. */
data class FsStorage(val free: Long, val total: Long)
