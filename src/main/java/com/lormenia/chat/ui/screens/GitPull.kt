/*
 * Posts cwd to the pull endpoint and puts the server's output in toast. A null response sets toast
 * to null.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import org.json.JSONObject

suspend fun gitPull(
    baseUrl: String,
    token: String,
    cwd: MutableState<String>,
    toast: MutableState<String?>
) {
    val json = JSONObject().put("cwd", cwd.value)
    val result = api(baseUrl, token, "POST", "/api/git/pull", json) as JSONObject?
    toast.value = result?.optString("output")
}
