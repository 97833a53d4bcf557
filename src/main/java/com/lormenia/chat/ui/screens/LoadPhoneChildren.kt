/*
 * Lists the phone directory at phoneDir's current path under the root's URI, returning any thrown
 * exception as a failed Result instead of propagating it.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.FileManagerRepository
import com.lormenia.chat.data.FsEntry
import com.lormenia.chat.data.FsRoot

internal fun loadPhoneChildren(
    repo: FileManagerRepository,
    root: FsRoot,
    phoneDir: MutableState<List<String>>,
): Result<List<FsEntry>> =
    runCatching { repo.childrenPhone(root.uri, phoneDir.value) }
