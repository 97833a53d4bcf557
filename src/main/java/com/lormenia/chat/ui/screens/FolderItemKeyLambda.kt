/*
 * Maps a list index to the key that the given key function assigns to the folder at that index.
 */
package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.FolderInfo

private class FolderItemKeyLambda(
    private val key: (FolderInfo) -> Any,
    private val items: List<FolderInfo>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
