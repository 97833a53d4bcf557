/*
 * Descends into a child folder by appending its name to the directory path, e.g. ["a"] becomes
 * ["a","b"].
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState

import com.lormenia.chat.data.FsEntry

private class PhoneFolderEntryClick(private val entry: FsEntry, private val dir: MutableState<List<String>>) : () -> Unit {
    override fun invoke() {
        dir.value = (dir.value + entry.name)
    }
}
