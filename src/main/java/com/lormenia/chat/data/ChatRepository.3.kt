package com.lormenia.chat.data

import android.util.Log
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Holds all mutable chat state. */
class ChatRepository(
    private val settings: SettingsStore,
    private val client: BridgeClient,
    private val scope: CoroutineScope,
) {
    private val _state = MutableStateFlow(RepoState())
    val state: StateFlow<RepoState> = _state
    /**
     * Time in milliseconds of the last resync that ran; 0 until the first.
     */
    private var lastResync = 0L
    /**
     * Bumped on disconnect. Every async continuation compares the epoch it started
     * in and no-ops on mismatch — prevents an in-flight /state, /models, or
     * event-stream callback from repopulating state that a later disconnect just reset.
     */
    @Volatile
    private var epoch = 0

    /**
     * Guards messages, the stream buffers and localUsers.
     */
    private val lock = Any()
    private val messages = mutableListOf<ChatMessage>()
    /**
     * Keyed by event id.
     */
    private val streamText = HashMap<String, StringBuilder>()
    private val streamThinking = HashMap<String, StringBuilder>()
    private val localUsers = ArrayDeque<String>()

    var dirty = true
    private var activeId = ""

    private var eventJob: Job? = null
    private var connectJob: Job? = null
    private var activeBridgeJob: Job? = null

    /** Signature of the last reconciled transcript tail, for change detection. */
    private var liveSignature = ""
    /**
     * Consecutive unchanged polls during which the streaming flag was kept.
     */
    private var liveStablePolls = 0
    /** Session file the live-status monitor last reconciled, to detect session switches. */
    private var liveSessionFile: String? = null

    /**
     * Polls the bridge state and active session, and keeps the streaming flag in step
     * with the transcript of the active session.
     */
    fun refreshLiveStatus() {
        // The epoch is read before launching, so a disconnect between scheduling and running still
        // makes this coroutine no-op.
        val token = epoch
        scope.launch {
            if (!isCurrent(token)) return@launch
            val current = _state.value
            if (current.readOnly) return@launch
            val cwd = resolvedCwd()
            if (cwd.isBlank()) return@launch
            val raw = try {
                client.stateRaw(cwd)
            } catch (_: Exception) {
                null
            }
            if (!isCurrent(token)) return@launch
            val session = try {
                client.activeSession()
            } catch (_: Exception) {
                null
            }
            if (!isCurrent(token)) return@launch
            val sessionFile = current.sessionFile
            val rawFile = raw?.str("sessionFile") ?: ""
            // Bridge state is applied only when its session file matches the shown one or either
            // side is blank; otherwise polling falls through to the transcript check.
            if (raw != null && !current.readOnly &&
                (rawFile.isBlank() || sessionFile.isBlank() || rawFile == sessionFile)
            ) {
                applyState(raw, token)
                _state.update { it.copy(activeSession = session) }
                // After applying bridge state, tail tracking restarts so the next transcript poll
                // does not compare against an older tail.
                liveSignature = ""
                liveStablePolls = 0
                liveSessionFile = sessionFile
                return@launch
            }
            _state.update { it.copy(activeSession = session) }
            if (session != null && sessionFile.isNotBlank() && session.sessionFile == sessionFile) {
                if (liveSessionFile != sessionFile) {
                    liveSignature = ""
                    liveStablePolls = 0
                    liveSessionFile = sessionFile
                }
                val transcript: List<ChatMessage> = try {
                    client.transcript(sessionFile).second
                } catch (_: Exception) {
                    return@launch
                }
                if (!isCurrent(token)) return@launch
                val last = transcript.lastOrNull()
                // With 12 messages whose last has id m7 and 340 characters of text, this gives
                // "12:m7:340", so an appended message, a replaced last message or a growing last
                // text all change it.
                val signature = "${transcript.size}:${last?.id ?: ""}:${last?.text?.length ?: 0}"
                // Right after a reset the stored signature is blank, so the first poll never
                // counts as a change.
                val changed = liveSignature.isNotBlank() && signature != liveSignature
                liveSignature = signature
                // An idle session keeps the streaming flag while its transcript tail changes,
                // and for up to two unchanged polls after that.
                var streaming = true
                // An idle session with a non-user last message keeps streaming while the tail
                // changes, counts up to two unchanged polls while the flag is still set, and only
                // then clears it. A user last message keeps streaming on.
                if (!session.streaming && (last == null || !last.isUser())) {
                    if (changed) {
                        liveStablePolls = 0
                    } else if (_state.value.streaming && liveStablePolls < 2) {
                        liveStablePolls++
                    } else {
                        streaming = false
                    }
                }
                _state.update { st ->
                    st.copy(
                        streaming = streaming,
                        streamingStartedAt = when {
                            // An ongoing stream keeps its original start time.
                            streaming && st.streamingStartedAt > 0L -> st.streamingStartedAt
                            streaming -> System.currentTimeMillis()
                            else -> 0L
                        },
                    )
                }
                return@launch
            }
            // Tracking is reset only if it belonged to this session file, so a later match starts
            // from a blank signature.
            if (liveSessionFile == sessionFile) {
                liveSignature = ""
                liveStablePolls = 0
            }
        }
    }

    private fun winningUrl(probes: List<EndpointProbe>): String {
        // Probes are checked in list order and the first ok one wins; with none ok, the configured
        // base URL is used.
        return probes.firstOrNull { it.ok }?.url ?: settings.baseUrl()
    }

    fun disconnect() {
        // The epoch goes up before jobs are cancelled and state cleared, so any continuation still
        // running sees the mismatch and drops its result.
        bumpEpoch()
        connectJob?.cancel(); connectJob = null
        backgroundMonitor?.cancel(); backgroundMonitor = null
        stopResourcesPolling()
        eventJob?.cancel(); eventJob = null
        activeBridgeJob?.cancel(); activeBridgeJob = null
        synchronized(lock) {
            messages.clear(); streamText.clear(); streamThinking.clear()
            localUsers.clear(); dirty = false
        }
        activeId = ""
        // The whole state is replaced with defaults, not just connection fields.
        _state.value = RepoState()
    }

    /** Drops the event stream once the app is in the background and no longer streaming. */
    private var backgroundMonitor: Job? = null

    /**
     * Called when the app returns to the foreground. If the event stream is still active
     * and connected, only resyncs; otherwise restarts the event stream and then resyncs.
     */
    fun onAppForeground() {
        if (settings.baseUrl().isBlank()) return
        if (settings.token() == null) return
        val token = epoch
        // The stream counts as alive only if its job is active and the state reports a connection.
        val hadSocket = eventJob?.isActive == true && _state.value.connected
        Log.d("OmpChat", "onAppForeground: alive=${hadSocket}")
        // The pending monitor is cancelled so it cannot stop the stream restarted below.
        backgroundMonitor?.cancel(); backgroundMonitor = null
        if (hadSocket) {
            resyncAfterReconnect(reason = "foreground", token = token)
        } else {
            // The stream is restarted before the resync, both bound to the same epoch.
            startEvents(token)
            resyncAfterReconnect(reason = "foreground-reconnect", token = token)
        }
    }

    /**
     * Called when the app is hidden. The event stream is stopped, but if the agent is
     * mid-stream the [backgroundMonitor] first waits until the stream settles.
     */
    fun onAppBackground() {
        val token = epoch
        backgroundMonitor?.cancel()
        backgroundMonitor = scope.launch {
            // Suspends until streaming turns false; the epoch check after it skips the cancel if a
            // disconnect happened while waiting.
            if (_state.value.streaming) {
                _state.first { !it.streaming }
            }
            if (!isCurrent(token)) return@launch
            eventJob?.cancel(); eventJob = null
        }
    }

    /** Ping the currently configured base URL and describe the bridge that answered. */
    suspend fun testConnection(): String = try {
        val ping = client.ping(settings.baseUrl())
        "OK · bridge ${ping.str("version")} · " +
            ping.arr("hosts").joinToString { it.asString }
    } catch (e: Exception) {
        // Fallback text when the exception carries no message.
        e.message ?: "Ukjent feil"
    }

    /** Fetch the bridge diagnostics; null when the request fails. */
    fun diagnostics(): JsonObject? = try {
        client.diagnostics()
    } catch (_: Exception) {
        null
    }

    // ── Live message streaming ───────────────────────────────────────────────

    private fun startEvents(token: Int = epoch) {
        // Only one collection runs at a time; the previous one is cancelled first.
        eventJob?.cancel()
        eventJob = scope.launch {
            client.events(null).collect { ev ->
                // A reconnect (or disconnect) bumped epoch since this flow was
                // collected — its stale events must not repopulate fresh state.
                if (!isCurrent(token)) return@collect
                val id = ev.id
                when (ev.type) {
                    "ping" -> return@collect

                    "agent_start" -> _state.update { st ->
                        st.copy(
                            streaming = true,
                            streamingStartedAt = System.currentTimeMillis(),
                        )
                    }

                    "agent_end" -> {
                        // Clear the live-stream buffers and re-pull the transcript.
                        var final = ""
                        synchronized(lock) {
                            // The accumulated text is taken before its buffer is dropped and is
                            // pushed again after the transcript reload.
                            val t = streamText.remove(id)
                            if (t != null) final = t.toString()
                            streamThinking.remove(id)
                        }
                        _state.update { st ->
                            st.copy(
                                streaming = false,
                                streamingStartedAt = 0L,
                            )
                        }
                        reloadTranscript()
                        if (final.isNotEmpty()) activeTextUpdate(final)
                        dirty = true
                    }

                    "text_delta" -> {
                        val delta = ev.deltaString
                        var snapshot: String? = null
                        synchronized(lock) {
                            // A null delta creates no buffer, but the streaming flag is still set.
                            if (delta != null) {
                                val text = streamText.getOrPut(id) { StringBuilder() }
                                text.append(delta)
                                // The snapshot is taken under the lock; the text update runs
                                // outside it.
                                snapshot = text.toString()
                            }
                        }
                        snapshot?.let { activeTextUpdate(it) }
                        _state.update { it.copy(streaming = true) }
                        dirty = true
                    }

                    "thinking_delta" -> {
                        // Agent reasoning is not displayed; only flip the busy flag.
                        _state.update { it.copy(streaming = true) }
                    }

                    "tool_execution_start", "tool_execution_update", "tool_execution_end" -> {
                        _state.update { it.copy(streaming = true) }
                    }

                    "todos_refresh" -> {
                        val s = _state.value
                        if (!s.readOnly && s.sessionFile.isNotBlank()) reloadTranscript()
                    }

                    "turn_end", "stats_update" -> {
                        _state.update { it.copy(streaming = false, streamingStartedAt = 0L) }
                        val st = _state.value
                        if (st.connected && !st.readOnly) {
                            stateRawSilent()
                        }
                    }

                    "done" -> {
                        val st = _state.value
                        // Streaming is read before it is cleared below, so state is re-read only
                        // when no stream was running.
                        if (!st.streaming && st.connected && !st.readOnly) stateRawSilent()
                        _state.update { it.copy(streaming = false) }
                        synchronized(lock) { streamText.remove(id); streamThinking.remove(id) }
                        dirty = true
                    }

                    "error" -> {
                        // An error clears streaming but leaves this id's buffers in place.
                        _state.update { it.copy(streaming = false, statusText = ev.errorMessageString ?: "Feil") }
                    }
                }
            }
        }
    }

    /**
     * Re-reads state, models, transcript and sessions after a reconnect. Calls closer
     * together than 2.5 seconds are skipped.
     */
    private fun resyncAfterReconnect(reason: String, token: Int = epoch) {
        val now = System.currentTimeMillis()
        // lastResync moves only when a resync runs: calls at 10000 ms and 12000 ms run once, and a
        // call at 12600 ms runs again.
        if (now - lastResync < 2500L) return
        lastResync = now
        scope.launch {
            if (!isCurrent(token)) return@launch
            val cwd = resolvedCwd()
            if (cwd.isNotBlank() && !_state.value.readOnly) {
                try {
                    val raw = client.stateRaw(cwd)
                    if (raw != null && isCurrent(token)) applyState(raw)
                } catch (_: Exception) {
                }
                if (!isCurrent(token)) return@launch
                // Failures are swallowed so sessions are still loaded when models fail.
                runCatching { loadModels(cwd, token) }
            }
            if (!isCurrent(token)) return@launch
            val streaming = _state.value.streaming
            // The transcript is not reloaded mid-stream.
            if (!_state.value.readOnly && _state.value.sessionFile.isNotBlank() && !streaming) {
                runCatching { reloadTranscript() }
            }
            if (!isCurrent(token)) return@launch
            runCatching { loadSessions(token) }
            if (!isCurrent(token)) return@launch
            // Buffers are cleared only if no stream is active after the resync, so partial text of
            // a running stream survives.
            if (!_state.value.streaming) {
                synchronized(lock) {
                    streamText.clear()
                    streamThinking.clear()
                }
            }
        }
    }
}
