/*
 * Maps a lazy-list index to the stable key of that storage root.
 */
package com.lormenia.chat.ui.screens

import com.lormenia.chat.data.FsRoot

private class PhoneRootKeys(
    private val key: (FsRoot) -> Any,
    private val items: List<FsRoot>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
