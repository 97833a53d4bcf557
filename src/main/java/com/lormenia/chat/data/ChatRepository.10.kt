package com.lormenia.chat.data

import com.google.gson.JsonObject
import kotlinx.coroutines.flow.update

// This part of ChatRepository turns incoming chat events into state updates, notices and
// task callbacks, detects changed file paths in tool arguments, and applies a full state
// snapshot to the repository state.
// Members used here but declared in other parts:
//   private fun resyncAfterReconnect(reason: String, token: Int)
//   private fun onMessageStart(event: Event)
//   private fun onDelta(event: Event)
//   private fun onMessageEnd(event: Event)
//   private fun onToolStart(event: Event)
//   private fun onToolUpdate(event: Event)
//   private fun onToolEnd(event: Event)
//   private fun onPromptResult(event: Event)
//   private fun sameProject(event: Event): Boolean
//   fun pushNotice(text: String, level: String)
//   private fun toolOutput(element: JsonElement): String
//   internal fun isCurrent(token: Int): Boolean
class ChatRepository {
    @Volatile
    private var epoch = 0

    private fun detectFileChange(event: Event): String? {
        val argsJson = event.json.get("args")?.toString() ?: return null
        // Keys are tried in this order, and the first non-blank value wins.
        for (key in listOf("path", "file", "filename", "target", "filePath", "to")) {
            // Any failure reading a key counts as no value, so the next key is tried.
            val v = runCatching { obj(event.json, "args")?.let { str(it, key) } }.getOrNull()
            if (!v.isNullOrBlank()) return v
        }
        // The fallback takes the first drive-letter path or Unix path under the listed roots,
        // stopping at whitespace, quotes or angle brackets. For example, args {"cmd":"cat
        // /tmp/x.log"} gives "/tmp/x.log".
        val pathRe = Regex("[A-Za-z]:[\\\\/][^\\s\"'<>]+|/(?:home|tmp|opt|var|etc|usr)/[^\\s\"'<>]+")
        return pathRe.find(argsJson)?.value
    }

    /**
     * Events carrying a token that isCurrent rejects are dropped. Connection events are handled
     * before the readOnly and project filter, so connection status and listener callbacks update
     * even in read-only mode or for another project.
     */
    internal fun handle(event: Event, token: Int = epoch) {
        if (!isCurrent(token)) return
        when (event.type) {
            "disconnected" -> {
                _state.update { it.copy(connected = false) }
                taskListener?.invoke(TaskEvent.ConnectionLost())
                return
            }
            "connection_error" -> {
                _state.update {
                    it.copy(
                        connected = false,
                        error = str(event.json, "error"),
                    )
                }
                taskListener?.invoke(TaskEvent.ConnectionLost())
                return
            }
            "hello" -> {
                obj(event.json, "state")?.let {
                    // A hello snapshot is applied only for the same project, and applyState still
                    // returns early when read-only.
                    if (sameProject(event)) applyState(it, token)
                }
                return
            }
            "connected" -> {
                _state.update {
                    it.copy(
                        connected = true,
                        error = "",
                    )
                }
                taskListener?.invoke(TaskEvent.ConnectionRestored())
                resyncAfterReconnect("sse", token)
                return
            }
        }
        // Every event type below is ignored while read-only or when sameProject rejects the event.
        if (_state.value.readOnly || !sameProject(event)) return
        when (event.type) {
            "ready" -> _state.update { it.copy(connected = true) }
            "state" -> obj(event.json, "state")?.let { applyState(it, token) }
            "session_info" -> str(event.json, "title").takeIf { it.isNotBlank() }
                ?.let { title -> _state.update { it.copy(title = title) } }
            "session_settled" -> _state.update { it.copy(thinking = false, thinkingSince = 0L) }
            "backend" -> if (str(event.json, "status") == "offline") {
                val error = str(event.json, "error")
                _state.update { it.copy(thinking = false, thinkingSince = 0L) }
                taskListener?.invoke(TaskEvent.Failed(
                    _state.value.sessionFile,
                    error.ifBlank { "OMP-prosessen stoppet" },
                ))
                pushNotice(error.ifBlank { "OMP-prosessen stoppet" }, "error")
            }
            "models" -> {
                val models = arr(event.json, "models").mapNotNull { asObjectOrNull(it)?.let(Parsers::model) }
                // An empty or unparseable list never overwrites the known models.
                if (models.isNotEmpty()) _state.update { it.copy(models = models) }
            }
            "message_start" -> {
                // New assistant turn = response is coming → start task watch
                if (str(event.json, "role") == "assistant") {
                    // With a blank title, the label is the last cwd segment for either separator:
                    // "/home/u/proj" and "C:\w\proj" both give "proj".
                    taskListener?.invoke(
                        TaskEvent.Started(
                            _state.value.sessionFile,
                            _state.value.title.ifBlank { _state.value.cwd.substringAfterLast('/').substringAfterLast('\\') },
                            _state.value.chat.model?.name ?: "",
                            _state.value.cwd,
                        )
                    )
                }
                onMessageStart(event)
            }
            "message_delta" -> onDelta(event)
            "message_end" -> {
                onMessageEnd(event)
                // Completed fires after onMessageEnd for every message_end, whatever the role.
                taskListener?.invoke(TaskEvent.Completed(_state.value.sessionFile))
            }
            "tool_start" -> {
                val toolName = str(event.json, "toolName")
                val argsJson = event.json.get("args")?.toString() ?: ""
                taskListener?.invoke(TaskEvent.ToolStarted(_state.value.sessionFile, toolName, argsJson))
                // Detect file changes from args
                val changedFile = detectFileChange(event)
                if (changedFile != null) {
                    taskListener?.invoke(TaskEvent.FileChanged(_state.value.sessionFile, changedFile))
                }
                onToolStart(event)
            }
            "tool_update" -> onToolUpdate(event)
            "tool_stream" -> onToolUpdate(event)
            "tool_end" -> {
                val toolName = str(event.json, "toolName")
                val isError = bool(event.json, "isError")
                // The listener gets at most 200 characters of tool output.
                val output = toolOutput(event.json.get("result")).take(200)
                taskListener?.invoke(TaskEvent.ToolEnded(_state.value.sessionFile, toolName, output, isError))
                onToolEnd(event)
            }
            "ui_request" -> {
                val request = Parsers.uiRequest(event.json)
                // Requests without an id are ignored.
                if (request.id.isNotBlank()) {
                    _state.update { it.copy(activeUiRequest = request) }
                    if (request.isApproval) {
                        taskListener?.invoke(TaskEvent.ApprovalRequest(_state.value.sessionFile, request))
                    }
                }
            }
            "ui_cancel" -> {
                // Cancel clears whichever request is active, without matching ids.
                _state.update { it.copy(activeUiRequest = null) }
                taskListener?.invoke(TaskEvent.ApprovalResolved(_state.value.sessionFile))
            }
            "notice" -> {
                val message = str(event.json, "message").ifBlank { obj(event.json, "notice")?.let { str(it, "message") }.orEmpty() }
                if (message.isNotBlank()) pushNotice(message, str(event.json, "level").ifBlank { "info" })
            }
            "prompt_result" -> onPromptResult(event)
            "rpc_error" -> { pushNotice(str(event.json, "error"), "error") }
            "streaming" -> {
                val active = bool(event.json, "active")
                _state.update { it.copy(thinking = active) }
                // Once streaming stops, the last assistant message is no longer streaming
                if (!active) {
                    // Messages are mutated only under lock. Only the last assistant message is
                    // unflagged.
                    synchronized(lock) {
                        val idx = messages.indexOfLast { it.role == "assistant" }
                        if (idx >= 0) {
                            messages[idx] = messages[idx].copy(isStreaming = false)
                        }
                    }
                }
            }
        }
    }

    private fun applyState(
        json: JsonObject,
        token: Int = epoch,
    ) {
        // Checked again here because applyState can be reached from "hello" and "state" with the
        // caller's token.
        if (!isCurrent(token)) return
        if (_state.value.readOnly) return
        val s = Parsers.state(json)
        val cur = _state.value
        // Read before the update: a blank snapshot name keeps the current title.
        val snapshotName = s.sessionName.ifBlank { cur.title }
        _state.update { st ->
            // Behold gjeldende modell hvis statesnapshot ikke har den
            val effState = if (s.model == null && st.chat.model != null) s.copy(model = st.chat.model) else s
            st.copy(
                chat = effState,
                thinking = effState.isStreaming,
                title = snapshotName,
                todoPhases = effState.todoPhases,
                sessionFile = effState.sessionFile.ifBlank { st.sessionFile },
                models = st.models,
            )
        }
    }
}
