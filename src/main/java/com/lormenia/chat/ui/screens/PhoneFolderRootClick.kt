/*
 * Selecting a root stores its uri and clears the directory path, so browsing restarts at that
 * root's top level.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState

import com.lormenia.chat.data.FsRoot

private class PhoneFolderRootClick(private val item: FsRoot, private val rootUri: MutableState<String>, private val dir: MutableState<List<String>>) : () -> Unit {
    override fun invoke() {
        rootUri.value = item.uri
        dir.value = emptyList<String>()
    }
}
