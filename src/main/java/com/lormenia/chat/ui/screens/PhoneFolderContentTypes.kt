/*
 * Maps a lazy-list index to the content type of the folder entry there.
 */
package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.FsEntry

private class PhoneFolderContentTypes(
    private val contentType: (FsEntry) -> Any?,
    private val items: List<FsEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
