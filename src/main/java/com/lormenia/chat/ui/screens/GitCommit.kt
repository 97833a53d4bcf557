/*
 * Commits the working directory's changes through the git API, shows the result as a toast, clears
 * the commit form and reloads repository state.
 */
package com.lormenia.chat.ui.screens

import org.json.JSONObject

internal suspend fun commitChanges(
    cwdState: androidx.compose.runtime.MutableState<String>,
    commitMsgState: androidx.compose.runtime.MutableState<String>,
    baseUrl: String, token: String,
    toastState: androidx.compose.runtime.MutableState<String>,
    showCommitState: androidx.compose.runtime.MutableState<Boolean>,
    scope: kotlinx.coroutines.CoroutineScope,
    loadingState: androidx.compose.runtime.MutableState<Boolean>,
    errorState: androidx.compose.runtime.MutableState<String>,
    branchState: androidx.compose.runtime.MutableState<String>,
    filesState: androidx.compose.runtime.MutableState<List<GitFile>>,
    branchesState: androidx.compose.runtime.MutableState<List<String>>,
    logTextState: androidx.compose.runtime.MutableState<String>,
) {
    val obj = gitApi(baseUrl, token, "POST", "/api/git/commit", JSONObject().put("cwd", cwdState.value).put("message", commitMsgState.value))
    val out = obj?.optString("output") ?: ""
    // A null response or missing output leaves out blank, which shows the fixed failure text
    // instead of the server output.
    toastState.value = if (out.isBlank()) "Commit feilet" else out
    // The form is reset whatever the outcome.
    commitMsgState.value = ""; showCommitState.value = false
    // Refresh follows every attempt, failed ones too.
    refresh(baseUrl, scope, cwdState, loadingState, errorState, token, branchState, filesState, branchesState, logTextState)
}
