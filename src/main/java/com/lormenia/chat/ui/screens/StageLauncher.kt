/*
 * Works as a click handler for staging one file. Each call launches a coroutine that posts the
 * file's path as a one-element list under cwd, then calls refresh with every screen state holder.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class StageLauncher(
    private val scope: CoroutineScope,
    private val file: GitFile,
    private val cwd: MutableState<String>,
    private val baseUrl: String,
    private val token: String,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val branch: MutableState<String?>,
    private val files: MutableState<List<GitFile>>,
    private val branches: MutableState<List<String>>,
    private val logText: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            api(
                baseUrl, token, "POST", "/api/git/stage",
                JSONObject().put("cwd", cwd.value).put("files", JSONArray().put(file.path))
            )
            // The stage response is ignored. Refresh runs only after that call returns, so files,
            // branches and the log are read again after the change.
            refresh(baseUrl, scope, cwd, loading, error, token, branch, files, branches, logText)
        }
    }
}
