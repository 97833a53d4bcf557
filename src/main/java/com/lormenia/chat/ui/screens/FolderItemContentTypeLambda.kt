/*
 * Maps a list index to the content type that the given function assigns to the folder at that
 * index.
 */
package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.FolderInfo

private class FolderItemContentTypeLambda(
    private val contentType: (FolderInfo) -> Any?,
    private val items: List<FolderInfo>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
