/*
 * Describes one transfer as an immutable value; a change of state, progress or conflict handling
 * is made by copying it with new fields.
 */
package com.lormenia.chat.data

/**
 * Only id, kind and name are required; the rest default to QUEUED, zero counters, empty strings
 * and no conflictMode.
 */
data class TransferItem(
    val id: Long,
    val kind: TransferKind,
    val name: String,
    val displayPath: String = "",
    val pcPath: String = "",
    val treeUri: String = "",
    val treeLabel: String = "",
    val relativeDir: List<String> = emptyList(),
    val sizeBytes: Long = 0L,
    val state: TransferState = TransferState.QUEUED,
    val bytesDone: Long = 0L,
    val bytesPerSecond: Long = 0L,
    val error: String = "",
    val sha256: String = "",
    val verified: Boolean = false,
    val conflictMode: ConflictMode? = null,
    val conflictReason: String = "",
)
