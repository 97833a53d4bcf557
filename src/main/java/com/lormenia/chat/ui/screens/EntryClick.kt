/*
 * Descends into a tapped entry by rewriting the shared path state.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState

import com.lormenia.chat.data.FsEntry
import com.lormenia.chat.data.FsPaths

import kotlin.text.isBlank

/**
 * A blank path takes the bare entry name; otherwise the name joins onto the current path.
 */
internal fun entryClick(entry: FsEntry, path: MutableState<String>): () -> Unit = {
    path.value =
        if (path.value.isBlank()) entry.name else FsPaths.join(path.value, entry.name)
}
