/*
 * Maps a lazy-list index to the content type of that storage root.
 */
package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.FsRoot

private class PhoneRootContentTypes(
    private val contentType: (FsRoot) -> Any?,
    private val items: List<FsRoot>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
