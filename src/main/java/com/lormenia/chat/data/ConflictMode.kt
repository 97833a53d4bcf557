/*
 * Three named modes for resolving a conflict; the enum holds no behavior itself.
 */
package com.lormenia.chat.data

enum class ConflictMode { SKIP, OVERWRITE, RENAME }
