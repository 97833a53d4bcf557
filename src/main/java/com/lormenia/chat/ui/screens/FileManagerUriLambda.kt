/*
 * Adapts handlePickedUri to a (Uri) -> Unit function object, binding the repository, context and
 * the screen's state holders so callers supply only the picked Uri.
 */
package com.lormenia.chat.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.FileManagerRepository
import com.lormenia.chat.data.FsEntry

private class FileManagerUriLambda(
    private val repository: FileManagerRepository,
    private val context: Context,
    private val treeUri: MutableState<String>,
    private val phoneDir: MutableState<List<String>>,
    private val rename: MutableState<FsEntry?>,
    private val renameText: MutableState<String>,
    private val deleteConfirm: MutableState<FsEntry?>,
) : (Uri) -> Unit {
    /**
     * The holders stay shared with the screen, so any change made through them is visible there
     * without copying back.
     */
    override fun invoke(uri: Uri) =
        handlePickedUri(repository, context, treeUri, phoneDir, rename, renameText, deleteConfirm, uri)
}
