package com.lormenia.chat.data

import android.content.Context
import com.google.gson.JsonElement
import java.util.Locale
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChatRepository(appContext: Context) {

    /** Reloads the transcript of the open (or read-only) session file into the message list. */
    fun reloadTranscript() {
        val s = _state.value
        val file = if (s.readOnly) s.readOnlyFile else s.sessionFile
        if (file.isBlank()) return
        val myEpoch = epoch
        scope.launch {
            try {
                val (info, loaded) = client.transcript(file)
                // A newer epoch started while the transcript loaded, so this result is stale and
                // is dropped.
                if (!isCurrent(myEpoch)) return@launch
                // An empty transcript never replaces the messages already shown.
                if (loaded.isEmpty()) return@launch
                val cur = _state.value
                // The user may have switched to another session or read-only file during the load.
                // The result only applies to the file it was requested for.
                val stillHere = if (cur.readOnly) cur.readOnlyFile == file else cur.sessionFile == file
                if (!stillHere) return@launch
                synchronized(lock) {
                    messages.clear()
                    messages.addAll(loaded)
                    // Stream buffers are cleared so a later flush() doesn't lay old partial text
                    // over the reloaded messages.
                    streamText.clear()
                    streamThinking.clear()
                    dirty = true
                }
                publish()
                _state.update { it.copy(pendingIds = emptySet()) }
                // A loaded title is only used when no title is set yet.
                if (info != null && _state.value.title.isBlank()) {
                    _state.update { it.copy(title = info.title) }
                }
            } catch (_: Exception) {
                // Failures leave the current state unchanged.
            }
        }
    }

    private fun activeAssistant(): String {
        synchronized(lock) {
            // activeId is used only while its message still exists. Otherwise the last assistant
            // message is used, or "" if there is none.
            if (activeId.isNotBlank() && messages.any { it.id == activeId }) return activeId
            val last = messages.lastOrNull { it.role == "assistant" }
            return last?.id ?: ""
        }
    }

    private fun mergeTools(existing: List<ToolCallInfo>, incoming: List<ToolCallInfo>): List<ToolCallInfo> {
        if (incoming.isEmpty()) return existing
        val out = existing.toMutableList()
        for (t in incoming) {
            val i = out.indexOfFirst { it.id == t.id }
            if (i >= 0) {
                val prev = out[i]
                out[i] = prev.copy(
                    state = if (prev.state == "running") prev.state else t.state,
                    result = t.result.ifBlank { prev.result },
                    isError = prev.isError || t.isError
                )
            } else {
                out.add(t)
            }
        }
        return out
    }

    private fun markLocalUser(id: String, status: String) {
        synchronized(lock) {
            val i = messages.indexOfFirst { it.id == id }
            if (i >= 0) messages[i] = messages[i].copy(status = status)
            dirty = true
        }
        publish()
    }

    private fun publish() {
        val snapshot = synchronized(lock) { messages.toList() }
        _state.update { it.copy(messages = snapshot) }
    }

    private fun generateTitle(text: String): String {
        val t = text.trim()
        if (t.isBlank()) return ""
        val cap = t.take(80)
        val cut = cap.lastIndexOfAny(charArrayOf(' ', '.', '!', '?', ',', ':'))
        // Cut at the last separator unless it falls within the first 10 chars or is the final
        // char. For example, "please fix the crash on startup now" cuts at index 31 and gives
        // "Please fix the crash on startup".
        val base = if (cut <= 10 || cut >= cap.length - 1) cap else cap.take(cut)
        return base.trim().replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
    }

    private fun flush() {
        // Take the snapshot under the lock and emit it to the StateFlow after releasing it.
        val snapshot = synchronized(lock) {
            // Nothing changed since the last flush, so nothing is emitted.
            if (!dirty) return
            dirty = false
            for (i in messages.indices) {
                val m = messages[i]
                val t = streamText[m.id]
                val k = streamThinking[m.id]
                // Buffered text overrides the stored text and marks the message streaming. The
                // buffers stay in place for later chunks.
                if (t != null || k != null) {
                    messages[i] = m.copy(
                        text = t?.toString() ?: m.text,
                        thinking = k?.toString() ?: m.thinking,
                        isStreaming = true
                    )
                }
            }
            messages.toList()
        }
        _state.update { it.copy(messages = snapshot) }
    }

    // ---- events ----

    /** True when the event's cwd matches the current project, or either cwd is blank. */
    private fun sameProject(e: Event): Boolean {
        val eventCwd = e.json.str("cwd"); val currentCwd = _state.value.cwd
        return eventCwd.isBlank() || currentCwd.isBlank() || CwdPath.same(eventCwd, currentCwd)
    }

    /** Publishes a notice with a new sequence number; blank text is ignored. */
    fun pushNotice(text: String, level: String = "info") {
        if (text.isBlank()) return
        // The pre-increment gives each notice a new sequence number, so repeating the same text
        // still emits.
        _state.update { it.copy(notice = Notice(++noticeSeq, text, level)) }
    }

    /** Flatten a tool result (text string or {content:[{type,text}]}) to plain text. */
    private fun toolOutput(el: JsonElement?): String {
        if (el == null || el.isJsonNull) return ""
        if (el.isJsonPrimitive) return el.asString
        val o = el.asJsonObject
        val content = o.get("content")
        if (content != null && content.isJsonArray) {
            val text = content.asJsonArray.mapNotNull { b ->
                val bo = b.asObjectOrNull() ?: return@mapNotNull null
                if (bo.str("type") == "text") bo.str("text") else null
            }.joinToString("\n")
            // If every text block is blank, fall back to "output" and then to the raw JSON.
            if (text.isNotBlank()) return text
        }
        val out = o.str("output")
        return out.ifBlank { o.toString() }
    }

    internal fun isCurrent(token: Int): Boolean = token == epoch

    val state: StateFlow<RepoState>
        get() = _state

    var candidatesProvider: () -> List<String> = { emptyList() }

    var modelUsageProvider: () -> Map<String, Int> = { emptyMap() }

    var onModelSelected: (String) -> Unit = {}

    var onEndpointResolved: (String) -> Unit = {}

    var onHostsDiscovered: (List<String>) -> Unit = {}

    var onRememberLast: (String, String) -> Unit = { _, _ -> }

    var fallbackModelKey: String = ""

    var taskListener: ((TaskEvent) -> Unit)? = null

    private var fallbackModel: ModelInfo? = null

    fun setFallbackModel(model: ModelInfo?) {
        fallbackModel = model
    }

    data class Upload(val name: String, val mime: String, val base64: String)

    /** Exposes the bridge client. */
    fun getBridge(): BridgeClient = client
}
