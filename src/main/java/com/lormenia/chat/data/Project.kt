package com.lormenia.chat.data

/** A project folder on the PC, as the bridge's project registry lists it. */
data class Project(
    val id: String,
    val path: String,
    val name: String,
    val sessionCount: Int,
    val lastActive: Long,
    val exists: Boolean,
    val hidden: Boolean,
    val createdAt: Long,
    val auto: Boolean,
)
