/*
 * Unstages one file: in a coroutine it posts the working directory and a one-path file list to the
 * unstage endpoint, then refreshes repository state.
 */
package com.lormenia.chat.ui.screens

import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

internal class GitUnstageAction(
    private val scope: kotlinx.coroutines.CoroutineScope, private val file: GitFile,
    private val cwdState: androidx.compose.runtime.MutableState<String>,
    private val baseUrl: String, private val token: String,
    private val loadingState: androidx.compose.runtime.MutableState<Boolean>,
    private val errorState: androidx.compose.runtime.MutableState<String>,
    private val branchState: androidx.compose.runtime.MutableState<String>,
    private val filesState: androidx.compose.runtime.MutableState<List<GitFile>>,
    private val branchesState: androidx.compose.runtime.MutableState<List<String>>,
    private val logTextState: androidx.compose.runtime.MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The reply is not checked, so refresh runs whether or not unstaging succeeded; refresh
        // gets this action's scope and all its state holders.
        scope.launch { val body = JSONObject().put("cwd", cwdState.value).put("files", JSONArray().put(file.path)); gitApi(baseUrl, token, "POST", "/api/git/unstage", body); refresh(baseUrl, scope, cwdState, loadingState, errorState, token, branchState, filesState, branchesState, logTextState) }
    }
}
