/*
 * Holds one snapshot of the file manager body's tab, paths, search and filter values plus its
 * callbacks, and its Content composable forwards every field by name to FileManagerBody.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.Composable

/** Restartable body lambda. */
private class FileManagerBodyContent(
    private val tab: Int,
    private val connectedPath: String,
    private val treeUri: String,
    private val phoneDirIdx: List<String>,
    private val search: String,
    private val showHidden: Boolean,
    private val onOpenDir: () -> Unit,
    private val onUpTap: () -> Unit,
    private val onSort: (SortKey) -> Unit,
    private val onLongPress: () -> Unit,
    private val onPhoneRoot: () -> Unit,
    private val dropTick: Int,
    private val sortTick: Int,
) {
    @Composable
    fun Content() {
        // Fields are plain values rather than state holders, so showing new data needs a new
        // instance; dropTick and sortTick change the arguments even when every other field is
        // equal.
        FileManagerBody(
            tab = tab, connectedPath = connectedPath, treeUri = treeUri,
            phoneDirIdx = phoneDirIdx, search = search, showHidden = showHidden,
            onOpenDir = onOpenDir, onUpTap = onUpTap,
            onSort = onSort, onLongPress = onLongPress,
            onPhoneRoot = onPhoneRoot,
            dropTick = dropTick,
            sortTick = sortTick,
        )
    }
}
