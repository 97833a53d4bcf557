package com.lormenia.chat.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The single source of truth for one open chat session.
 *
 * It owns a [BridgeClient] and merges its event stream into a [RepoState] StateFlow. The timeline
 * is kept mutable and merged in place event by event.
 */
class ChatRepository {

    /**
     * SupervisorJob keeps one failed launch from cancelling the other jobs in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val client = BridgeClient()
    /** Exposes the live bridge connection. */
    fun client(): BridgeClient = client

    private val _state = MutableStateFlow(RepoState())
    val state: StateFlow<RepoState> = _state

    // ---- mutable merged timeline -------------------------------------------------------------
    private val lock = Any()
    private val messages = mutableListOf<ChatMessage>()      // authoritative timeline
    /**
     * Deltas accumulate here per messageId until message_end removes the entry.
     */
    private val streamText = hashMapOf<String, StringBuilder>()     // messageId → streaming text
    private val streamThinking = hashMapOf<String, StringBuilder>() // messageId → streaming thinking
    /** Local echoes of user messages awaiting their message_end, FIFO. */
    private val localUsers = ArrayDeque<String>()
    private var activeId = ""
    private var dirty = false

    private var firstUserMessage = ""   // saved for auto-title
    private var autoTitleSession = false

    private fun onMessageStart(e: Event) {
        val id = e.json.str("messageId")
        if (id.isBlank()) return
        val role = e.json.str("role")
        if (role != "assistant") return
        e.json.bool("active", true)
        // The lock guards messages, both stream buffers, activeId and dirty; publish() runs after
        // the lock is released.
        synchronized(lock) {
            val exists = messages.any { it.id == id }
            if (exists) {
                val idx = messages.indexOfFirst { it.id == id }
                messages[idx] = messages[idx].copy(status = "streaming", streaming = true)
                activeId = id
            } else {
                // Only the most recent streaming assistant entry is considered for replacement.
                val pendingIdx = messages.indexOfLast { it.role == "assistant" && it.streaming }
                val msg = ChatMessage(
                    id = id, role = "assistant", status = "streaming",
                    streaming = true, timestamp = System.currentTimeMillis(),
                )
                // Reuses the slot of a "pending-" placeholder added by onToolStart so the
                // assistant turn keeps its place in the timeline instead of appearing twice.
                if (pendingIdx >= 0 && messages[pendingIdx].id.startsWith("pending-")) {
                    messages[pendingIdx] = msg
                } else {
                    messages += msg
                }
                activeId = id
            }
            dirty = true
        }
        publish()
        _state.update { it.copy(streaming = true, streamActivity = System.currentTimeMillis()) }
    }

    private fun onDelta(e: Event) {
        // Deltas without a messageId go to the message that was started last.
        val id = e.json.str("messageId").ifBlank { activeId }
        if (id.isBlank()) return
        val delta = e.json.str("delta")
        if (delta.isEmpty()) return
        synchronized(lock) {
            // A delta can arrive before its message_start; a streaming entry is created so the
            // text has somewhere to land.
            if (messages.none { it.id == id }) {
                messages += ChatMessage(
                    id = id, role = "assistant", status = "streaming",
                    streaming = true, timestamp = System.currentTimeMillis(),
                )
                activeId = id
            }
            val kind = e.json.str("kind")
            if (kind == "thinking") {
                val sb = streamThinking.getOrPut(id) { StringBuilder() }
                sb.append(delta)
            } else {
                val sb = streamText.getOrPut(id) { StringBuilder() }
                sb.append(delta)
            }
            dirty = true
        }
    }

    private fun onMessageEnd(e: Event) {
        val id = e.json.str("messageId")
        val msg = e.json.obj("message") ?: return
        val role = msg.str("role")
        if (role == "assistant") {
            val parsed = Parsers.message(msg)
            synchronized(lock) {
                // The final payload supersedes the streaming buffers, so they are dropped for this
                // id.
                streamText.remove(id)
                streamThinking.remove(id)
                val idx = messages.indexOfFirst { it.id == id }
                // A blank event messageId falls back to the id inside the payload.
                val msgId = id.ifBlank { parsed.id }
                // Keep already-merged text, thinking and tool results when this payload
                // carries empties.
                val text = parsed.text.ifBlank { messages.getOrNull(idx)?.text ?: "" }
                val thinking = parsed.thinking.ifBlank { messages.getOrNull(idx)?.thinking ?: "" }
                val mergedTools = mergeTools(messages.getOrNull(idx)?.toolCalls ?: emptyList(), parsed.toolCalls)
                val finalMsg = parsed.copy(
                    id = msgId,
                    text = text,
                    thinking = thinking,
                    toolCalls = mergedTools,
                    streaming = false,
                    status = parsed.status,
                )
                if (idx >= 0) messages[idx] = finalMsg
                else messages += finalMsg
                dirty = true
            }
            publish()
            // Runs once per session: the flags are cleared before the rename is launched, so a
            // failed rename is not retried on later messages.
            if (autoTitleSession && firstUserMessage.isNotBlank() && _state.value.sessionFile.isNotBlank()) {
                val title = generateTitle(firstUserMessage)
                if (title.isNotBlank()) {
                    autoTitleSession = false
                    firstUserMessage = ""
                    scope.launch {
                        try {
                            client.renameSession(_state.value.sessionFile, title)
                            // The title in state changes only after the rename call returns
                            // without throwing.
                            _state.update { it.copy(sessionTitle = title) }
                            loadSessions()
                        } catch (_: Exception) {}
                    }
                }
            }
        } else {
            // A user message replaces its optimistic local copy; anything else is appended.
            val parsed = Parsers.message(msg)
            synchronized(lock) {
                var replaced = false
                if (role == "user") {
                    // Echoes pair with user message_end events in FIFO order: the oldest echo is
                    // replaced first. With no echo left, or one no longer in the timeline, the
                    // message is appended.
                    val pendingId = localUsers.removeFirstOrNull()
                    if (pendingId != null) {
                        val idx = messages.indexOfFirst { it.id == pendingId }
                        if (idx >= 0) { messages[idx] = parsed; replaced = true }
                    }
                }
                if (!replaced) messages += parsed
                dirty = true
            }
            publish()
        }
    }

    private fun onToolStart(e: Event) {
        val toolCallId = e.json.str("toolCallId")
        if (toolCallId.isBlank()) return
        val toolName  = e.json.str("toolName")
        val args      = e.json.get("args")?.toString() ?: ""
        val intent    = e.json.str("intent")
        val streamingId = activeAssistant()
        val tc = ToolCallInfo(toolCallId, toolName, args, "running", intent = intent)
        synchronized(lock) {
            val idx = messages.indexOfFirst { it.id == streamingId }
            if (idx >= 0) {
                val msg   = messages[idx]
                val tools = msg.toolCalls.toMutableList()
                val existing = tools.indexOfFirst { it.id == toolCallId }
                // A repeated tool_start with the same toolCallId replaces its entry instead of
                // adding a duplicate.
                if (existing >= 0) tools[existing] = tc else tools += tc
                messages[idx] = msg.copy(toolCalls = tools)
                dirty = true
            } else {
                // No active assistant yet: add a streaming placeholder that the next
                // assistant message_start replaces.
                val placeholder = ChatMessage(
                    id = "pending-${toolCallId}",
                    role = "assistant",
                    status = "streaming",
                    streaming = true,
                    timestamp = System.currentTimeMillis(),
                    toolCalls = listOf(tc),
                )
                messages += placeholder
                dirty = true
            }
        }
        publish()
    }

    private fun onToolUpdate(e: Event) {
        val toolCallId = e.json.str("toolCallId")
        // Updates without a partial payload are ignored before the id is even checked.
        val partial    = e.json.get("partial") ?: return
        val partialStr = partial.toString()
        if (toolCallId.isBlank()) return
        synchronized(lock) {
            // Only the first message holding this toolCallId is updated.
            for ((i, msg) in messages.withIndex()) {
                val tools = msg.toolCalls
                val tIdx  = tools.indexOfFirst { it.id == toolCallId }
                if (tIdx < 0) continue
                val newList = tools.toMutableList()
                // Each partial replaces the previous result rather than appending to it.
                newList[tIdx] = newList[tIdx].copy(result = partialStr, status = "running")
                messages[i] = msg.copy(toolCalls = newList)
                dirty = true
                break
            }
        }
    }

    private fun onToolEnd(e: Event) {
        val toolCallId = e.json.str("toolCallId")
        if (toolCallId.isBlank()) return
        val isError = e.json.bool("isError")
        val resultText = toolOutput(e.json.get("result"))
        synchronized(lock) {
            for ((i, msg) in messages.withIndex()) {
                val tools = msg.toolCalls
                val tIdx  = tools.indexOfFirst { it.id == toolCallId }
                if (tIdx < 0) continue
                val newList = tools.toMutableList()
                newList[tIdx] = newList[tIdx].copy(
                    result        = if (resultText.isBlank()) newList[tIdx].result else resultText,
                    resultIsError = isError,
                    status        = if (isError) "error" else "done",
                )
                messages[i] = msg.copy(toolCalls = newList)
                dirty = true
                break
            }
        }
        publish()
    }

    private fun onPromptResult(e: Event) {
        val status = e.json.str("status")    // done | aborted | error
        val errObj = e.json.obj("error")
        val errMsg = errObj?.str("message") ?: ""

        // The streaming flag is cleared before the timeline is touched, even when there is no
        // assistant message.
        _state.update { it.copy(streaming = false, streamActivity = 0L) }

        synchronized(lock) {
            // Targets the last assistant message whether or not it is still streaming, so a
            // message already closed by message_end still receives the prompt's final status.
            val streamingIdx = messages.indexOfLast { it.role == "assistant" }
            if (streamingIdx >= 0) {
                val msg = messages[streamingIdx]
                // For example, "aborted" becomes "stopped"; any unlisted status counts as "done".
                val finalStatus = when (status) {
                    "error"   -> "error"
                    "aborted" -> "stopped"
                    else      -> "done"
                }
                messages[streamingIdx] = msg.copy(streaming = false, status = finalStatus,
                    statusMessage = errMsg)
            }
            dirty = true
        }
        publish()

        // Only errors raise a notice; an aborted prompt ends quietly.
        if (status == "error") {
            val msg = errObj?.str("message") ?: "OMP returnerte en feil"
            pushNotice(msg, "error")
        }

        reloadTranscript()
        // Failures while reloading sessions are swallowed so they cannot cancel the scope.
        scope.launch { try { loadSessions() } catch (_: Throwable) {} }
    }

}
