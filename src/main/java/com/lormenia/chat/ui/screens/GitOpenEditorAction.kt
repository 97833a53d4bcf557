/*
 * Opens a file in the editor: marks its path as shown at once, then fetches its content and mtime
 * from the files API in a coroutine.
 */
package com.lormenia.chat.ui.screens

import kotlinx.coroutines.launch

internal class GitOpenEditorAction(
    private val file: GitFile, private val scope: kotlinx.coroutines.CoroutineScope,
    private val showEditorState: androidx.compose.runtime.MutableState<String>,
    private val cwdState: androidx.compose.runtime.MutableState<String>,
    private val baseUrl: String, private val token: String,
    private val editorContentState: androidx.compose.runtime.MutableState<String>,
    private val editorMtimeState: androidx.compose.runtime.MutableState<Long>,
) : () -> Unit {
    override fun invoke() {
        // Backslashes become slashes before URL-encoding; a reply arriving after another file was
        // opened is dropped; a null reply yields empty content and mtime 0.
        showEditorState.value = file.path; scope.launch { val path = "/api/files/read?path=" + java.net.URLEncoder.encode(("${cwdState.value}/${file.path}").replace("\\", "/"), "UTF-8"); val obj = gitApi(baseUrl, token, "GET", path); if (showEditorState.value == file.path) { editorContentState.value = obj?.optString("content") ?: ""; editorMtimeState.value = obj?.optLong("mtime") ?: 0L } }
    }
}
