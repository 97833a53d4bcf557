/*
 * Works as a click handler. Each call launches a coroutine that fetches one file's diff under cwd,
 * stores it in diffText and then sets showDiff.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class DiffLauncher(
    private val scope: CoroutineScope,
    private val file: GitFile,
    private val cwd: MutableState<String>,
    private val baseUrl: String,
    private val token: String,
    private val diffText: MutableState<String>,
    private val showDiff: MutableState<GitFile?>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            val path = "/api/git/diff?path=" + URLEncoder.encode(cwd.value, "UTF-8") +
                "&file=" + URLEncoder.encode(file.path, "UTF-8")
            val json = api(baseUrl, token, "GET", path) as JSONObject?
            diffText.value = json?.optString("diff") ?: ""
            // This is set only after diffText is written, so a view keyed on showDiff finds this
            // file's text. A null response leaves that text empty.
            showDiff.value = file
        }
    }
}
