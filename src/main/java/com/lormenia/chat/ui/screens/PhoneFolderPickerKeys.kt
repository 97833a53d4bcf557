/*
 * Maps a lazy-list index to the stable key of that folder entry.
 */
package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.FsEntry

private class PhoneFolderPickerKeys(
    private val key: (FsEntry) -> Any,
    private val items: List<FsEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
