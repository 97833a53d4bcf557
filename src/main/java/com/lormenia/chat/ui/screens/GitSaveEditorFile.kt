/*
 * Saves editor content by POSTing it with its expected mtime to the write endpoint. On success it
 * stores the returned mtime and closes the editor. Otherwise it sets editorError and shows it as
 * the toast.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal suspend fun saveEditorFile(fullPath: String, editorContent: MutableState<String>, editorMtime: MutableState<Long>, baseUrl: String, token: String, toast: MutableState<String>, showEditor: MutableState<String?>, editorError: MutableState<String>) {
    val body = JSONObject().put("path", fullPath).put("content", editorContent.value).put("expectedMtime", editorMtime.value)
    val resp = gitScreenApi(baseUrl, token, "POST", "/api/files/write", body)
    // A null response and an "ok" of false are both treated as failure.
    if (resp != null && resp.optBoolean("ok")) {
        editorMtime.value = resp.optLong("mtime")
        toast.value = "Lagret"; showEditor.value = null
    } else {
        // A missing or blank error falls back to the fixed failure message.
        val err = resp?.optString("error") ?: ""
        editorError.value = err.ifBlank { "Lagring feilet" }
        toast.value = editorError.value
    }
}
