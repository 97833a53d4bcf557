package com.lormenia.chat.data

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ChatRepository(context: Context) {

    private val settings = SettingsStore(context)
    private val client = BridgeClient(settings.baseUrl())
    /**
     * SupervisorJob keeps one failed child from cancelling the other polling jobs.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // Incremented elsewhere to invalidate work started for an older connection
    @Volatile private var epoch = 0

    private val _state = MutableStateFlow(RepoState())
    val state: StateFlow<RepoState> = _state.asStateFlow()

    private val messages = mutableListOf<ChatMessage>()

    fun exportLastNChats(count: Int) {
        val allMessages = _state.value.messages
        if (allMessages.isEmpty()) return
        // takeLast returns every message when count exceeds the size and throws when count is
        // negative.
        val lastN = allMessages.takeLast(count)
        val text =
            lastN.joinToString("\n\n") { msg ->
                    val role = if (msg.isUser) "Bruker" else "Assistent"
                    // A new formatter is made per message because SimpleDateFormat is not
                    // thread-safe.
                    val time =
                        SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(msg.timestamp))
                    "[$time] $role: ${msg.text}"
                }
                .trimEnd()
        val clipboard = settings.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("OmpChat-eksport", text))
    }

    fun togglePinMessage(messageId: String) {
        val pinned = _state.value.pinnedMessageIds
        val pins = if (pinned.contains(messageId)) {
            pinned - messageId
        } else {
            pinned + messageId
        }
        _state.update { state ->
            state.copy(pinnedMessageIds = pins)
        }
    }

    // ── PC Resources polling ──────────────────────────────────────────────

    private var resourcesPollingJob: Job? = null

    fun loadResources() {
        if (!_state.value.connected) return
        val token = epoch
        // The token is read before the request, so a reply that arrives after the epoch changes is
        // dropped instead of overwriting state for the new connection.
        scope.launch(Dispatchers.IO) {
            try {
                val resp = client.resources()
                if (!isCurrent(token)) return@launch
                // Missing fields fall back to 0 or "", so a partial reply still replaces
                // pcResources.
                val resources = PcResources(
                    cpuPercent = resp.get("cpu")?.asJsonObject?.get("percent")?.asInt ?: 0,
                    cpuCores = resp.get("cpu")?.asJsonObject?.get("cores")?.asInt ?: 0,
                    ramPercent = resp.get("ram")?.asJsonObject?.get("percent")?.asInt ?: 0,
                    ramUsedBytes = resp.get("ram")?.asJsonObject?.get("usedBytes")?.asLong ?: 0L,
                    ramTotalBytes = resp.get("ram")?.asJsonObject?.get("totalBytes")?.asLong ?: 0L,
                    gpuPercent = resp.get("gpu")?.asJsonObject?.get("percent")?.asInt ?: 0,
                    gpuName = resp.get("gpu")?.asJsonObject?.get("name")?.asString ?: "",
                    gpuMemoryUsedBytes = resp.get("gpu")?.asJsonObject?.get("memoryUsedBytes")?.asLong ?: 0L,
                    gpuMemoryTotalBytes = resp.get("gpu")?.asJsonObject?.get("memoryTotalBytes")?.asLong ?: 0L,
                    timestamp = resp.get("timestamp")?.asLong ?: 0L,
                )
                _state.update { it.copy(pcResources = resources) }
            } catch (_: Exception) {
                // Non-fatal: resource monitoring failures are ignored
            }
        }
    }

    fun startResourcesPolling(token: Int = epoch) {
        resourcesPollingJob?.cancel()
        // The previous job is cancelled first, so only one poller runs. loadResources launches its
        // own child of scope, so cancelling this loop does not cancel a request already in flight.
        resourcesPollingJob = scope.launch {
            // The token is fixed when polling starts, so the loop ends after the next epoch
            // change.
            while (isActive && isCurrent(token)) {
                loadResources()
                // loadResources returns at once, so ticks start every 30 s no matter how long a
                // request takes.
                delay(30_000L)
            }
        }
    }

    fun stopResourcesPolling() {
        resourcesPollingJob?.cancel()
        resourcesPollingJob = null
    }

    // ── Active bridge polling ───────────────────────────────────────────────

    private var activeBridgeJob: Job? = null

    fun startActiveBridgePolling(token: Int = epoch) {
        activeBridgeJob?.cancel()
        activeBridgeJob = scope.launch {
            while (isActive && isCurrent(token)) {
                fetchActiveBridge(token)
                delay(10_000L)
            }
        }
    }

    private suspend fun fetchActiveBridge(token: Int) {
        // Checking before the call skips a request for a stale connection. Checking again
        // afterwards drops a stale result.
        if (!isCurrent(token)) return
        val session = try {
            client.activeSession()
        } catch (_: Exception) {
            // A failed call clears activeSession instead of keeping the last value.
            null
        }
        if (!isCurrent(token)) return
        _state.update { it.copy(activeSession = session) }
    }

    fun stopActiveBridgePolling() {
        activeBridgeJob?.cancel()
        activeBridgeJob = null
    }
}
