/*
 * Records one trashed entry with its original location, session, title, archive flag, deletion
 * time, message count and size.
 */
package com.lormenia.chat.data

data class TrashItem(
    val trashId: String,
    val file: String,
    val originalFile: String,
    val originalDir: String,
    val sessionId: String,
    val cwd: String,
    val title: String,
    val archived: Boolean,
    val deletedAt: Long,
    val messageCount: Int,
    val size: Long,
)
