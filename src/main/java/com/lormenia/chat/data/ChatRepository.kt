/*
 * Keeps the state of a chat client that talks to a bridge process on a PC, and exposes all of it
 * as one RepoState StateFlow. connect probes the candidate addresses and stores the first one that
 * answers both ping and health. It then starts the event stream, loads projects, sessions and
 * models, resumes the last session and starts two polling loops. Bridge events arrive through
 * handle and change a message list guarded by lock, while text deltas collect in streamText and
 * streamThinking until a 45 ms loop folds them in through flush. Background steps capture the
 * epoch, and session switches also capture sessionOp, so they drop their results once a newer
 * connect, disconnect or switch has moved the counter on.
 */
package com.lormenia.chat.data

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * settings supplies the base URL, the token, and the remembered folder, session and model. It also
 * supplies the Android context that is used for the favorites preferences and the clipboard.
 */
class ChatRepository(private val settings: SettingsStore) {

    /**
     * Holds the loop started by startActiveBridgePolling; a restart of that loop or disconnect
     * cancels it.
     */
    private var activeBridgeJob: Job? = null
    /**
     * Set only by openNewChat, and only when the new chat has a blank title. The first assistant
     * message_end after that names the session from firstUserMessage and then clears both fields.
     * openSession clears it, so an existing session keeps its name.
     */
    private var autoTitleSession = false
    /**
     * Holds the job from onAppBackground that waits for streaming to stop before it cancels
     * eventJob. onAppForeground and disconnect cancel it, so the event stream survives a quick
     * return to the foreground.
     */
    private var backgroundMonitor: Job? = null
    private var connectJob: Job? = null
    /**
     * Set under lock whenever messages or the stream buffers change. flush copies the list into
     * the state only while the flag is set, and it clears the flag in the same locked block.
     */
    internal var dirty = false
    private var eventJob: Job? = null
    /**
     * When setModel needs a fallback, this model takes priority over a lookup by fallbackModelKey.
     */
    private var fallbackModel: ModelInfo? = null
    /**
     * Wall-clock milliseconds of the last resync that resyncAfterReconnect allowed; it is used for
     * its 2500 ms throttle.
     */
    private var lastResync = 0L
    /**
     * Counts the unchanged transcript polls in refreshLiveStatus while the bridge reports the
     * session as idle. Once it has reached 2, the next unchanged poll clears the streaming flag.
     */
    private var liveStablePolls = 0
    /**
     * Pre-incremented for each notice, so two notices with the same text and level still differ by
     * their number.
     */
    private var noticeSeq = 0L
    private var resourcesPollingJob: Job? = null
    var taskListener: ((TaskEvent) -> Unit)? = null
    /**
     * Id source for terminal entries; runTerminal uses the id to find its own entry again when the
     * result arrives.
     */
    private var terminalSeq = 0L

    /** The bridge client, as the UI reads it. */
    val bridge: BridgeClient get() = client
    /** Exposes the live bridge connection. */
    fun client(): BridgeClient = client

    /**
     * The four lambdas are read each time the client uses them, so later changes to settings or to
     * candidatesProvider reach the client without building a new one. The address the client
     * settles on comes back through onEndpointResolved. The bridge property and client() return
     * this same instance.
     */
    internal val client = BridgeClient(
        { settings.baseUrl() },
        { settings.token() },
        { candidatesProvider() },
        { onEndpointResolved(it) },
    )

    /**
     * SupervisorJob keeps one failed launch from cancelling its siblings. Nothing in this class
     * cancels the scope itself, so the flush loop in init runs for the whole life of the object.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Every UI-visible field lives here. Writers use update, whose compare-and-set loop keeps
     * concurrent copy() changes from different coroutines from overwriting each other.
     */
    internal val _state = MutableStateFlow(RepoState())
    val state: StateFlow<RepoState> = _state.asStateFlow()

    /** Gir ekstra kandidatadresser som prøves ved tilkobling. */
    var candidatesProvider: () -> List<String> = { emptyList() }

    /** Gir modellbruk per modellnøkkel. */
    var modelUsageProvider: () -> Map<String, Int> = { emptyMap() }
    /** Kalles når en modell velges. */
    var onModelSelected: (String) -> Unit = {}
    /**
     * Receives the address that the client reports through the fourth constructor lambda.
     */
    var onEndpointResolved: (String) -> Unit = {}
    /** Kalles med adresselisten bridgen rapporterte i ping. */
    var onHostsDiscovered: (List<String>) -> Unit = {}

    /**
     * The monitor for messages, streamText, streamThinking, localUsers and dirty. publish and
     * flush copy the list under it and emit to the StateFlow only after releasing it.
     */
    internal val lock = Any()
    /**
     * The working copy of the transcript. The state's messages field is only a snapshot of this
     * list, taken by publish or flush.
     */
    internal val messages: MutableList<ChatMessage> = ArrayList()
    /**
     * Holds the whole assistant text streamed so far for each message id. flush replaces the
     * message text with this buffer's contents, so it must hold the full text and not only the
     * newest delta.
     */
    internal val streamText = HashMap<String, StringBuilder>()
    internal val streamThinking = HashMap<String, StringBuilder>()
    /**
     * Ids of the optimistic user bubbles, in send order. Each user message_end from the bridge
     * takes the oldest id and replaces that bubble with the parsed message.
     */
    private val localUsers = ArrayDeque<String>()
    /**
     * Id of the assistant message that is currently streaming. Deltas without a messageId go to
     * it, and activeAssistant prefers it when a tool call has to be attached.
     */
    private var activeId = ""
    /**
     * Text of the first user message sent in a chat that is waiting for an automatic title.
     */
    private var firstUserMessage = ""
    var onRememberLast: (String, String) -> Unit = { _, _ -> }
    /**
     * A LinkedHashSet, so the saved comma-joined string keeps the order in which the ids were
     * added.
     */
    private val favoriteSessionIds: MutableSet<String> = LinkedHashSet()

    init {
        // Reads back the comma-joined string that toggleFavorite writes. An empty or missing value
        // adds nothing, and blank pieces between commas are dropped.
        val saved = settings.context.getSharedPreferences("omp_favorites", Context.MODE_PRIVATE)
            .getString("fav_sessions", "") ?: ""
        if (saved.isNotBlank()) {
            favoriteSessionIds.addAll(saved.split(",").filter { it.isNotBlank() })
        }
        // Tømmer bufret strømtekst jevnlig.
        scope.launch {
            // Flush loop: however many deltas arrive, the state gets at most one message emission
            // per 45 ms tick, and only when something is dirty.
            while (isActive) {
                delay(45L)
                flush()
            }
        }
    }

    /**
     * Last transcript signature seen by refreshLiveStatus, in the form size:lastId:lastTextLength.
     * A blank value means there is no baseline yet.
     */
    private var liveSignature = ""
    /**
     * The session that liveSignature and liveStablePolls belong to; moving to another session
     * resets both.
     */
    private var liveSessionFile = ""
    /**
     * Key of a loaded model to try when setting a model fails and fallbackModel is null.
     */
    var fallbackModelKey = ""

    /** Monotont versjonsnummer — økes når tilkoblingen byttes så eldre arbeid stoppes. */
    @Volatile
    private var epoch = 0

    /** Økes ved bytte av aktiv sesjon; sesjonsspesifikke stale-resultat stoppes av dette. */
    private var sessionOp = 0

    private fun bumpEpoch(): Int = synchronized(this) { ++epoch }
    private fun beginSessionOp(): Int = synchronized(this) { ++sessionOp }
    /**
     * A session-switch step stays valid only while no other switch has begun and the connection
     * epoch has not moved. For example, if openSession takes op 4 and newChat takes op 5 before op
     * 4's request returns, op 4's result is dropped.
     */
    internal fun isSessionOpCurrent(op: Int, token: Int): Boolean = op == sessionOp && isCurrent(token)

    /**
     * Writes the pair to settings first and only then tells the external listener.
     */
    internal fun rememberLast(cwd: String, sessionFile: String) {
        settings.rememberLast(cwd, sessionFile)
        onRememberLast(cwd, sessionFile)
    }

    /**
     * Kobler til: finner en fungerende bridge-adresse, henter ping + helse, starter
     * hendelser, oppdaterer alt og gjenopptar siste sesjon.
     */
    fun connect() {
        // Without a base URL and a non-blank token, connect only marks the state as disconnected
        // and starts no work.
        if (settings.baseUrl().isBlank() || settings.token().isNullOrBlank()) {
            _state.update { it.copy(connected = false, connecting = false) }
            return
        }
        // Taking a new epoch before the launch makes every loop and request started under the
        // previous connection fail its isCurrent check. This includes the cancelled connectJob if
        // it is past a suspension point.
        val token = bumpEpoch()
        connectJob?.cancel()
        connectJob = scope.launch {
            if (!isCurrent(token)) return@launch
            _state.update { it.copy(connecting = true, error = "") }
            // Lagret adresse først, deretter kjente kandidater; uten avsluttende '/' og uten duplikater.
            val attempts = (listOf(settings.baseUrl()) + candidatesProvider())
                .map { it.trimEnd('/') }
                .filter { it.isNotBlank() }
                .distinct()
            Log.d(TAG, "connect: prøver ${attempts.joinToString()}")
            // Every candidate is probed one after another, each with the 1500 limit passed to
            // EndpointResolver.probe, before any ping is tried.
            val probes = attempts.map { EndpointResolver.probe(it, settings.token(), 1500) }
            probes.forEach { p -> Log.d(TAG, "connect: ${EndpointResolver.hostLabel(p.url)} -> ${if (p.ok) "OK" else p.reason}") }
            val prev = settings.baseUrl()
            var resolved: String? = null
            var ping: JsonObject? = null
            var health: JsonObject? = null
            var sawAuthRejection = false
            // The first candidate that passed its probe and whose ping and health both succeed
            // wins. A 401 or 403 from any candidate is remembered even if a later candidate
            // succeeds, but it only matters when none does.
            for (p in probes) {
                if (!isCurrent(token)) return@launch
                if (!p.ok) continue // hopp bare over kandidater som ikke svarer
                try {
                    // Ping/helse på kandidaten. Ved suksess lagres den — ikke hele listen.
                    ping = client.ping(p.url)
                    health = client.health(p.url)
                    resolved = p.url
                    Log.d(TAG, "connect: ping+health OK på ${p.url}, versjon ${ping?.str("version")}")
                    break // vi fant gyldig bridge — ikke prøv flere
                } catch (e: Exception) {
                    if (e is BridgeException && (e.status == 401 || e.status == 403)) sawAuthRejection = true
                    Log.d(TAG, "connect: ${p.url} feilet: ${e.message}")
                    continue // svarte ikke eller feil token — prøv neste kandidat
                }
            }
            if (!isCurrent(token)) return@launch
            val res = resolved
            // No candidate worked. After an auth rejection the stored connection is cleared, so a
            // new token can be scanned. Otherwise the base URL is written back to the value read
            // before probing. Both writes happen under the monitor and only while the epoch still
            // matches, so they cannot undo a newer connect.
            if (res == null) {
                val anyProbeOk = probes.any { it.ok }
                val details = probes.joinToString(" · ") { "${EndpointResolver.hostLabel(it.url)}: ${if (it.ok) "OK" else it.reason}" }
                // Token-avvisning betyr at koden er feil/utløpt → slett den, så koden kan skannes på nytt.
                if (sawAuthRejection) {
                    synchronized(this@ChatRepository) { if (isCurrent(token)) settings.clearConnection() }
                    Log.d(TAG, "connect: token avvist - tømmer tilkobling")
                } else synchronized(this@ChatRepository) { if (isCurrent(token)) settings.updateBaseUrl(prev) }
                if (!isCurrent(token)) return@launch
                // The message is chosen in this order: an auth rejection first, then "some probe
                // answered but no ping or health succeeded", then "nothing answered". Each message
                // lists every candidate's probe result.
                val msg = if (sawAuthRejection) "Tokenet ble avvist av bridgen. Skann QR-koden på nytt for å få et nytt token."
                else if (anyProbeOk) "Ingen adresse svarte med gyldig token ($details). Sjekk at PC-en er på, at Lumo Desk kjører, og at brannmuren tillater TCP 7777."
                else "Ingen adresse svarte ($details). Sjekk at PC-en er på, at Lumo Desk kjører, og at brannmuren tillater TCP 7777."
                Log.d(TAG, "connect feil: $msg")
                _state.update { it.copy(connected = false, connecting = false, error = msg) }
                return@launch
            }
            // Lagre adressen bare når bridgen har svart.
            val accepted = synchronized(this@ChatRepository) {
                if (!isCurrent(token)) false else { settings.updateBaseUrl(res); true }
            }
            if (!accepted) return@launch
            // Both values are non-null here, because resolved is only assigned after ping and
            // health have returned.
            val p = ping!!
            val h = health!!
            // Adressene bridgen rapporterte i ping.
            val hosts = p.get("hosts")?.takeIf { it.isJsonArray }
                ?.asJsonArray?.mapNotNull { runCatching { it.asString }.getOrNull() }.orEmpty()
            if (hosts.isNotEmpty()) onHostsDiscovered(hosts)
            if (!isCurrent(token)) return@launch
            // terminalEnabled falls back to false when health carries no allowBash field.
            _state.update {
                it.copy(connected = true, connecting = false, error = "",
                    bridgeVersion = p.str("version"),
                    approvalMode = h.str("approvalMode"),
                    terminalEnabled = h.get("allowBash")?.asBoolean ?: false)
            }
            connectValidateFolder(token)
            // The event stream, the list loads, the model restore, the resume and both polls all
            // receive the same token, so one later connect or disconnect stops all of them.
            startEvents(token)
            refreshAll(token)
            // Bruk husket modell for siste arbeidsmappe i bakgrunnen.
            scope.launch {
                val cwd = settings.lastCwd() ?: return@launch
                applyRememberedModel(cwd, token)
            }
            resumeLast(token)
            startResourcesPolling(token)
            startActiveBridgePolling(token)
        }
    }


    /**
     * Copies the last count messages of the published list to the clipboard. Each message becomes
     * "[HH:mm] Bruker: text" or "[HH:mm] Assistent: text", and messages are separated by a blank
     * line. For example, count 2 with 5 messages copies messages 4 and 5. An empty list copies
     * nothing, and a negative count makes takeLast throw.
     */
    fun exportLastNChats(count: Int) {
        val allMessages = _state.value.messages
        if (allMessages.isEmpty()) return
        val lastN = allMessages.takeLast(count)
        val text =
            lastN.joinToString("\n\n") { msg ->
                    val role = if (msg.isUser) "Bruker" else "Assistent"
                    val time =
                        SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(msg.timestamp))
                    "[$time] $role: ${msg.text}"
                }
                .trimEnd()
        val clipboard = settings.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("OmpChat-eksport", text))
    }

    /**
     * Adds the id if it is absent and removes it if present. Either way a new set replaces the old
     * one in the state instead of mutating it.
     */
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
    fun loadResources() {
        // Skipped while the state is not connected. Missing sections or fields read as 0 or blank.
        // A section that is present but not an object makes asJsonObject throw, and then the whole
        // sample is dropped silently.
        if (!_state.value.connected) return
        // Reads the epoch without bumping it, so a reconnect between request and reply discards
        // the sample.
        val token = epoch
        scope.launch(Dispatchers.IO) {
            try {
                val resp = client.resources()
                if (!isCurrent(token)) return@launch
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
                _state.update { it.copy(resources = resources) }
            } catch (_: Exception) {
                // Non-fatal: resource monitoring failures are ignored
            }
        }
    }

    /**
     * Replaces any earlier loop. Each round launches loadResources as its own coroutine and then
     * waits 30 s, so a slow request does not stretch the interval. The loop ends once the epoch
     * has moved past token.
     */
    fun startResourcesPolling(token: Int = epoch) {
        resourcesPollingJob?.cancel()
        resourcesPollingJob = scope.launch {
            while (isActive && isCurrent(token)) {
                loadResources()
                delay(30_000L)
            }
        }
    }

    /**
     * Only the resources loop stops; the active-session loop has its own stop method.
     */
    fun stopResourcesPolling() {
        resourcesPollingJob?.cancel()
        resourcesPollingJob = null
    }
    // ── Active bridge polling ───────────────────────────────────────────────
    fun startActiveBridgePolling(token: Int = epoch) {
        // Same pattern as the resources loop, but it awaits fetchActiveBridge inline every 10 s. A
        // slow request therefore pushes the next round back.
        activeBridgeJob?.cancel()
        activeBridgeJob = scope.launch {
            while (isActive && isCurrent(token)) {
                fetchActiveBridge(token)
                delay(10_000L)
            }
        }
    }

    /**
     * A failed request stores null, so the UI shows no active session instead of a stale one.
     * Results that arrive after the epoch has moved are discarded.
     */
    private suspend fun fetchActiveBridge(token: Int) {
        if (!isCurrent(token)) return
        val session = try {
            client.activeSession()
        } catch (_: Exception) {
            null
        }
        if (!isCurrent(token)) return
        _state.update { it.copy(activeBridgeSession = session) }
    }

    fun stopActiveBridgePolling() {
        activeBridgeJob?.cancel()
        activeBridgeJob = null
    }

    /**
     * Polls the bridge state and active session, and keeps the streaming flag in step
     * with the transcript of the active session.
     */
    fun refreshLiveStatus() {
        // Captures the epoch at call time; the checks after each request drop the result if a
        // reconnect happened meanwhile.
        val token = epoch
        scope.launch {
            if (!isCurrent(token)) return@launch
            val current = _state.value
            if (current.readOnly) return@launch
            val cwd = resolvedCwd()
            // Without a usable folder there is nothing to ask the bridge for.
            if (cwd.isBlank()) return@launch
            // Both fetches turn any failure into null instead of aborting the poll.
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
            // Uses the raw state when its session file matches the open one or either side is
            // blank. The state carries its own streaming flag, so the transcript-tail tracking is
            // reset here.
            if (raw != null && !current.readOnly &&
                (rawFile.isBlank() || sessionFile.isBlank() || rawFile == sessionFile)
            ) {
                applyState(raw, token)
                _state.update { it.copy(activeBridgeSession = session) }
                liveSignature = ""
                liveStablePolls = 0
                liveSessionFile = sessionFile
                return@launch
            }
            _state.update { it.copy(activeBridgeSession = session) }
            // Otherwise, if the bridge's active session is the open session, streaming is inferred
            // from whether the tail of the transcript is still changing.
            if (session != null && sessionFile.isNotBlank() && session.sessionFile == sessionFile) {
                // Switching to another session starts a fresh baseline, so the previous session's
                // signature cannot count as a change.
                if (liveSessionFile != sessionFile) {
                    liveSignature = ""
                    liveStablePolls = 0
                    liveSessionFile = sessionFile
                }
                val transcript: List<ChatMessage> = try {
                    client.transcript(sessionFile).second
                } catch (_: Exception) {
                    // A failed transcript read ends this poll and leaves the streaming flag as it
                    // is.
                    return@launch
                }
                if (!isCurrent(token)) return@launch
                val last = transcript.lastOrNull()
                // For example, 12 messages whose last has id "a7" and 340 characters give
                // "12:a7:340". A new message or a longer text produces a different signature.
                val signature = "${transcript.size}:${last?.id ?: ""}:${last?.text?.length ?: 0}"
                // The first poll after a reset only records a baseline and never counts as a
                // change.
                val changed = liveSignature.isNotBlank() && signature != liveSignature
                liveSignature = signature
                // An idle session keeps the streaming flag while its transcript tail changes,
                // and for up to two unchanged polls after that.
                var streaming = true
                // This branch runs when the bridge says idle and the last message is not a user
                // turn. A change keeps streaming and resets the counter. An unchanged tail keeps
                // streaming while the count is below 2. Otherwise streaming becomes false. Traced
                // from streaming with an unchanged tail, the count goes 1, then 2, and the third
                // poll turns streaming off. When streaming was already off, an unchanged tail
                // stays off at once.
                if (!session.streaming && (last == null || !last.isUser)) {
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
                            // A run that is already streaming keeps its start time; a new run
                            // starts now, and a stopped one goes back to 0.
                            streaming && st.streamingStartedAt > 0L -> st.streamingStartedAt
                            streaming -> System.currentTimeMillis()
                            else -> 0L
                        },
                    )
                }
                return@launch
            }
            // Neither path applied, so the baseline for this session is dropped and a later poll
            // starts fresh.
            if (liveSessionFile == sessionFile) {
                liveSignature = ""
                liveStablePolls = 0
            }
        }
    }

    private fun winningUrl(probes: List<EndpointProbe>): String {
        return probes.firstOrNull { it.ok }?.url ?: settings.baseUrl()
    }

    /**
     * Bumping the epoch first makes all work in flight fail its isCurrent check. The jobs are then
     * cancelled, the buffers are cleared under lock, and the whole state goes back to defaults.
     * Settings such as the base URL and token are not touched, so connect can be called again.
     */
    fun disconnect() {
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
        _state.value = RepoState()
    }
    /**
     * Called when the app returns to the foreground. If the event stream is still active
     * and connected, only resyncs; otherwise restarts the event stream and then resyncs.
     */
    fun onAppForeground() {
        // connect needs a non-blank token, but here only a null token stops the method.
        if (settings.baseUrl().isBlank()) return
        if (settings.token() == null) return
        val token = epoch
        // The existing stream is kept only if its job is still running and the state says
        // connected.
        val hadSocket = eventJob?.isActive == true && _state.value.connected
        Log.d("OmpChat", "onAppForeground: alive=${hadSocket}")
        // Cancels a stop still pending from onAppBackground, so it cannot cancel the stream after
        // the app has come back.
        backgroundMonitor?.cancel(); backgroundMonitor = null
        if (hadSocket) {
            resyncAfterReconnect(reason = "foreground", token = token)
        } else {
            startEvents(token)
            resyncAfterReconnect(reason = "foreground-reconnect", token = token)
        }
    }

    /**
     * Called when the app is hidden. The event stream is stopped, but if the agent is
     * mid-stream the [backgroundMonitor] first waits until the stream settles.
     */
    fun onAppBackground() {
        // Captures the epoch now, so a reconnect during the wait keeps the new stream alive.
        val token = epoch
        backgroundMonitor?.cancel()
        backgroundMonitor = scope.launch {
            // first suspends until a state with streaming false is emitted. If the state is
            // already idle, the stream is cancelled at once.
            if (_state.value.streaming) {
                _state.first { !it.streaming }
            }
            if (!isCurrent(token)) return@launch
            eventJob?.cancel(); eventJob = null
        }
    }

    /** Ping the currently configured base URL and describe the bridge that answered. */
    suspend fun testConnection(): String = try {
        // Pings the saved address directly and skips the candidate probing that connect does. A
        // non-string host entry makes asString throw, and the method then returns that exception's
        // message.
        val ping = client.ping(settings.baseUrl())
        "OK · bridge ${ping.str("version")} · " +
            ping.arr("hosts").joinToString { it.asString }
    } catch (e: Exception) {
        e.message ?: "Ukjent feil"
    }

    /** Fetch the bridge diagnostics; null when the request fails. */
    fun diagnostics(): JsonObject? = try {
        // Any exception from the request turns into null.
        client.diagnostics()
    } catch (_: Exception) {
        null
    }
    // ── Live message streaming ───────────────────────────────────────────────

    /** Streams the bridge's events into [handle] (through [EventCollector]) until the epoch moves on. */
    private fun startEvents(token: Int = epoch) {
        // Cancelling the previous collector first keeps a single stream per repository. Each
        // EventCollector carries the token it started with, and handle drops events whose token is
        // out of date.
        eventJob?.cancel()
        eventJob = scope.launch { client.events(null).collect(EventCollector(this@ChatRepository, token)) }
    }
    /**
     * Re-reads state, models, transcript and sessions after a reconnect. Calls closer
     * together than 2.5 seconds are skipped.
     */
    private fun resyncAfterReconnect(reason: String, token: Int = epoch) {
        // For example, a call at 10000 ms runs and stores that time. A call at 12000 ms is skipped
        // because 2000 < 2500, and one at 12600 ms runs.
        val now = System.currentTimeMillis()
        if (now - lastResync < 2500L) return
        lastResync = now
        scope.launch {
            if (!isCurrent(token)) return@launch
            val cwd = resolvedCwd()
            // Read-only transcripts do not pull live state or models. A failed state read still
            // lets the later steps run.
            if (cwd.isNotBlank() && !_state.value.readOnly) {
                try {
                    val raw = client.stateRaw(cwd)
                    if (raw != null && isCurrent(token)) applyState(raw)
                } catch (_: Exception) {
                }
                if (!isCurrent(token)) return@launch
                runCatching { loadModels(cwd, token) }
            }
            if (!isCurrent(token)) return@launch
            val streaming = _state.value.streaming
            // The transcript is reloaded only while idle, so messages being built from deltas are
            // not replaced mid-run.
            if (!_state.value.readOnly && _state.value.sessionFile.isNotBlank() && !streaming) {
                runCatching { reloadTranscript() }
            }
            if (!isCurrent(token)) return@launch
            runCatching { loadSessions(token) }
            if (!isCurrent(token)) return@launch
            // Leftover buffers are dropped only if nothing is streaming after the reloads.
            if (!_state.value.streaming) {
                synchronized(lock) {
                    streamText.clear()
                    streamThinking.clear()
                }
            }
        }
    }

    /**
     * Projects, sessions and models load in three parallel launches. loadProjects and loadSessions
     * launch again inside, so runCatching there only guards the call that starts them.
     */
    private fun refreshAll(token: Int = epoch) {
        scope.launch { if (isCurrent(token)) runCatching { loadProjects(token) } }
        scope.launch { if (isCurrent(token)) runCatching { loadSessions(token) } }
        scope.launch {
            if (!isCurrent(token)) return@launch
            // Modellene hentes bare når en brukbar mappe er funnet.
            val cwd = resolvedCwd()
            if (cwd.isNotBlank()) {
                // cwd is filled only while it is blank, so a folder chosen in the meantime is
                // kept.
                _state.update { state -> state.copy(cwd = state.cwd.ifBlank { cwd }) }
                runCatching { loadModels(cwd, token) }
            }
        }
    }

    /**
     * Preference order: the state's folder, then the remembered folder, then the first usable
     * project that exists, then the first usable project at all, and finally blank. For example,
     * with a blank state, an unusable remembered folder and projects [A missing, B existing], it
     * returns B.
     */
    private fun resolvedCwd(): String {
        val liveCandidate = _state.value.cwd.trim()
        if (CwdPath.isUsable(liveCandidate)) return liveCandidate

        // Deretter den huskede mappen, så det første brukbare prosjektet (helst et som finnes).
        val remembered = settings.state.value.lastCwd.trim()
        if (CwdPath.isUsable(remembered)) return remembered

        return _state.value.projects.firstOrNull { it.exists && CwdPath.isUsable(it.path) }?.path
            ?: _state.value.projects.firstOrNull { CwdPath.isUsable(it.path) }?.path
            ?: ""
    }

    /**
     * Does nothing unless a usable folder is remembered. A failed request counts as rejected, like
     * a null answer.
     */
    internal suspend fun validateRememberedFolder(token: Int) {
        if (!isCurrent(token)) return
        val remembered = settings.state.value.lastCwd
        if (!CwdPath.isUsable(remembered)) return
        val ok = try {
            client.validateFolder(remembered) != null
        } catch (e: Exception) {
            false
        }
        if (!isCurrent(token)) return
        if (!ok) {
            // Glem en huskemappe som bridgen ikke godtar.
            rememberLast("", settings.state.value.lastSession)
            _state.update { it.copy(cwd = "") }
        }
    }

    // Åpne forrige samtale igjen.
    private fun resumeLast(token: Int = epoch) {
        // Reads a settings snapshot before launching; a blank remembered session means there is
        // nothing to resume.
        val s = settings.state.value
        Log.d("OmpChat", "resumeLast: lastSession='${s.lastSession}'")
        if (s.lastSession.isBlank()) return
        scope.launch {
            if (!isCurrent(token)) return@launch
            try {
                val all = client.sessions()
                if (!isCurrent(token)) return@launch
                Log.d("OmpChat", "resumeLast: fetched ${all.size} sessions")
                // The session is matched by exact file path. If it is not in the bridge's list, it
                // is still opened by its path.
                val match = all.firstOrNull { it.file == s.lastSession }
                Log.d("OmpChat", "resumeLast: match=$match")
                if (match != null) {
                    openSession(match, silent = true)
                } else {
                    // Filen er ikke i listen — åpne den direkte via stien.
                    openSessionByFile(s.lastSession, silent = true)
                }
            } catch (e: Exception) {
                Log.d("OmpChat", "resumeLast feil: ${e.message}")
            }
        }
    }

    // ---- Prosjekter ----

    fun loadProjects(token: Int = epoch) {
        // The fallback follows the same order as resolvedCwd, but it runs inside update so it sees
        // the newest cwd. Models load afterwards only when a folder was found and no models are
        // loaded yet. Failures show a notice only while the epoch still matches.
        scope.launch {
            if (!isCurrent(token)) return@launch
            runCatching {
                val list = client.projectRegistry()
                if (!isCurrent(token)) return@launch
                _state.update { state ->
                    val fallback = state.cwd.takeIf { CwdPath.isUsable(it) }
                        ?: settings.state.value.lastCwd.takeIf { CwdPath.isUsable(it) }
                        ?: list.firstOrNull { it.exists && CwdPath.isUsable(it.path) }?.path
                        ?: list.firstOrNull { CwdPath.isUsable(it.path) }?.path
                        ?: ""
                    state.copy(projects = list, cwd = fallback)
                }
                if (_state.value.cwd.isNotBlank() && _state.value.models.isEmpty()) loadModels(_state.value.cwd, token)
            }.onFailure { if (isCurrent(token)) pushNotice(it.message ?: "Kunne ikke hente prosjekter", "error") }
        }
    }

    /**
     * The server's path wins when it is non-blank. For example, server path "" with path "P" gives
     * "P", and no project object with a null path gives "". Only a usable path becomes the current
     * folder and the remembered folder.
     */
    fun createProject(name: String, path: String? = null) {
        scope.launch {
            runCatching {
                // Bruk stien serveren svarer med; ellers den oppgitte.
                val response = client.createProject(name, path = path)
                val serverPath = response.obj("project")?.str("path")
                val created = serverPath?.ifBlank { path ?: "" }
                    ?: path
                    ?: ""
                if (CwdPath.isUsable(created)) {
                    _state.update { it.copy(cwd = created) }
                    rememberLast(created, _state.value.sessionFile)
                }
                // Both reloads take the epoch current at this point, not one captured when
                // createProject was called.
                loadProjects(); loadSessions()
            }.onFailure { pushNotice(it.message ?: "Kunne ikke opprette prosjekt", "error") }
        }
    }

    /**
     * This method and the three project methods after it make one bridge call and reload projects
     * on success. Any Throwable is shown as an error notice, and none of them checks the epoch.
     */
    fun hideProject(id: String) {
        scope.launch {
            try { client.hideProject(id); loadProjects() } catch (e: Throwable) { pushNotice(e.message ?: "Kunne ikke skjule prosjekt", "error") }
        }
    }
    fun renameProject(id: String, name: String) {
        scope.launch {
            try { client.renameProject(id, name); loadProjects() } catch (e: Throwable) { pushNotice(e.message ?: "Kunne ikke gi nytt navn", "error") }
        }
    }
    fun unhideProject(id: String) {
        scope.launch {
            try { client.unhideProject(id); loadProjects() } catch (e: Throwable) { pushNotice(e.message ?: "Kunne ikke vise prosjekt igjen", "error") }
        }
    }
    fun deleteProject(id: String, physical: Boolean = false) {
        scope.launch {
            try { client.deleteProject(id, physical); loadProjects() } catch (e: Throwable) { pushNotice(e.message ?: "Kunne ikke fjerne prosjekt", "error") }
        }
    }
    /**
     * A move changes both lists, so sessions and projects are both reloaded.
     */
    fun moveSessionToProject(session: SessionSummary, project: Project) {
        scope.launch {
            try { client.moveSessionToProject(session.file, project.id); loadSessions(); loadProjects() } catch (e: Throwable) { pushNotice(e.message ?: "Kunne ikke flytte samtale", "error") }
        }
    }

    /**
     * Fetches the normal list first and then the archived list, keeping only entries flagged as
     * archived. Both lists are written in one update, so a failure in either request leaves both
     * unchanged.
     */
    fun loadSessions(token: Int = epoch) {
        scope.launch {
            if (!isCurrent(token)) return@launch
            try {
                val sessions = client.sessions()
                if (!isCurrent(token)) return@launch
                val archived = client.sessions(archived = true).filter { it.archived }
                if (!isCurrent(token)) return@launch
                _state.update { it.copy(sessions = sessions, archivedSessions = archived) }
            } catch (e: Throwable) {
                if (isCurrent(token)) pushNotice(e.message ?: "Kunne ikke hente samtaler", "error")
            }
        }
    }

    // Mest brukte modeller først.
    private fun sortModelsByUsage(models: List<ModelInfo>, counts: Map<String, Int>): List<ModelInfo> =
        models.sortedWith(ModelNameComparator(ModelUsageComparator(counts)))

    /**
     * The default folder is resolved when the method is called. An unusable folder returns without
     * launching. Failures are ignored and keep the previous list. The usage counts are stored next
     * to the list that was sorted by them.
     */
    fun loadModels(cwd: String = resolvedCwd(), token: Int = epoch) {
        if (!CwdPath.isUsable(cwd)) return // ingen CWD-fallback
        scope.launch {
            if (!isCurrent(token)) return@launch
            try {
                val models = client.models(cwd)
                if (!isCurrent(token)) return@launch
                // Bruksfrekvensen leveres av modelUsageProvider.
                val usage = modelUsageProvider()
                val sorted = sortModelsByUsage(models, usage)
                _state.update {
                    it.copy(
                        models = sorted,
                        modelUsageCounts = usage,
                    )
                }
            } catch (_: Throwable) {}
        }
    }

    /**
     * (Re)sorter gjeldende modeller etter bruksfrekvens (mest brukt øverst).
     */
    fun resortModels() {
        // Runs synchronously on the caller's thread over the models already loaded and makes no
        // bridge call.
        val usage = modelUsageProvider()
        val sorted = sortModelsByUsage(_state.value.models, usage)
        _state.update { it.copy(models = sorted, modelUsageCounts = usage) }
    }

    /**
     * Åpne direkte via filreferanse — brukes når vi vet sesjonsfilen, men ikke (ennå) sesjonsraden.
     */
    fun openSessionByFile(file: String, silent: Boolean = false) {
        // Looks the file up in the active list and then the archived list. Otherwise it builds a
        // minimal SessionSummary from the path, with the name after the last '/' or '\\' among its
        // fields; for example, "a\\b\\chat.jsonl" gives "chat.jsonl".
        if (file.isBlank()) return
        val s = _state.value.sessions.find { it.file == file }
            ?: _state.value.archivedSessions.find { it.file == file }
        openSession(s ?: SessionSummary(file, file, "", file.substringAfterLast('/').substringAfterLast('\\'), "", 0, 0, 0L, false), silent)
    }

    /**
     * Takes a new sessionOp synchronously, before launching, so any older open, new chat or folder
     * switch still in flight loses.
     */
    fun openSession(session: SessionSummary, silent: Boolean = false) {
        val token = epoch
        val op = beginSessionOp()
        // An existing session keeps its title, so a pending auto-title from a new chat ends here.
        autoTitleSession = false
        firstUserMessage = ""
        scope.launch { openSessionFor(session, silent, op, token) }
    }

    /**
     * A blank folder is replaced with resolvedCwd() before the launch.
     */
    fun newChat(cwd: String, title: String = "") {
        val token = epoch
        val op = beginSessionOp()
        scope.launch { openNewChat(cwd.ifBlank { resolvedCwd() }, title, token, op) }
    }

    /**
     * Returns true at once when a session file and a usable folder exist; a read-only session
     * shows a warning and returns false.
     */
    suspend fun ensureSession(): Boolean {
        val current = _state.value
        if (current.readOnly) { pushNotice("Denne samtalen er skrivebeskyttet. Start en ny samtale i en gyldig mappe.", "warning"); return false }
        if (current.sessionFile.isNotBlank() && CwdPath.isUsable(current.cwd)) return true
        // openNewChat's default op calls beginSessionOp, so creating a session here also
        // invalidates any other session switch in flight.
        return openNewChat(current.cwd.ifBlank { resolvedCwd() })
    }

    /**
     * Creates a bridge session, clears the local transcript, and writes the new chat, folder and
     * file to the state. It then remembers them, names the session, restores the remembered model,
     * and reloads models and sessions. Each await is followed by a sessionOp and epoch check.
     */
    private suspend fun openNewChat(cwd: String, title: String = "", token: Int = epoch, op: Int = beginSessionOp()): Boolean {
        if (!CwdPath.isUsable(cwd)) { pushNotice("Velg en prosjektmappe først", "warning"); return false }
        if (!isSessionOpCurrent(op, token)) return false
        // Auto-titling is armed only when no explicit title was given.
        autoTitleSession = title.isBlank()
        firstUserMessage = ""
        _state.update { it.copy(error = "", busy = true) }
        try {
            val created = client.newSession(cwd)
            if (!isSessionOpCurrent(op, token)) return false
            // The folder the bridge reports wins when it is usable; otherwise the requested one is
            // kept.
            val validCreatedCwd = created.cwd.takeIf { CwdPath.isUsable(it) }
            val nextCwd = validCreatedCwd ?: cwd
            val chat = created.state
            val file = created.session?.file ?: chat.sessionFile
            // Setting dirty makes the next flush publish the now empty list.
            synchronized(lock) { messages.clear(); streamText.clear(); streamThinking.clear(); dirty = true }
            // The session lists are emptied here, and loadSessions at the end fills them again.
            _state.update { it.copy(
                chat = chat,
                cwd = nextCwd,
                sessionFile = file,
                title = title,
                sessions = emptyList(),
                archivedSessions = emptyList(),
                busy = false,
                readOnly = false,
            ) }
            rememberLast(nextCwd, file)
            val language = settings.state.value.language
            // Only the language value "en" gives the English default name; every other setting
            // gets the Norwegian one.
            val defaultTitle = if (language == "en") "New chat" else "Ny samtale"
            // This rename runs before the next sessionOp check, so even a superseded switch still
            // names the file it created.
            if (file.isNotBlank()) client.renameSession(file, title.ifBlank { defaultTitle })
            if (!isSessionOpCurrent(op, token)) return false
            applyRememberedModel(nextCwd, token)
            loadModels(nextCwd, token)
            loadSessions(token)
            return true
        } catch (e: Exception) {
            // A superseded switch fails quietly, without touching the busy flag or showing a
            // notice.
            if (!isSessionOpCurrent(op, token)) return false
            val text = e.message ?: "Kunne ikke starte en ny samtale"
            _state.update { it.copy(error = text, busy = false) }
            pushNotice(text, "error"); return false
        }
    }

    /**
     * The folder is validated with the bridge first. A null result warns and stops, and a valid
     * one opens a new chat in the path the bridge returned, reusing this op.
     */
    fun switchFolder(cwd: String) {
        val token = epoch
        val op = beginSessionOp()
        scope.launch {
            val folder = try {
                client.validateFolder(cwd)
            } catch (e: Exception) {
                if (isCurrent(token)) pushNotice(e.message ?: "Kunne ikke sjekke mappen", "error")
                null
            }
            if (!isSessionOpCurrent(op, token)) return@launch
            if (folder == null) { pushNotice("Mappen finnes ikke på PC-en: $cwd", "error"); return@launch }
            openNewChat(folder.path, token = token, op = op)
        }
    }

    /**
     * Opens the session the bridge reports as active. It reuses a known summary when the file is
     * in either list, and otherwise builds one from the active session's id, file, folder and
     * last-used time.
     */
    fun openActiveBridgeSession() {
        val token = epoch
        scope.launch {
            if (!isCurrent(token)) return@launch
            try {
                val active = client.activeSession()
                if (!isCurrent(token)) return@launch
                if (active == null) { pushNotice("Ingen aktiv Bridge-samtale", "warning"); return@launch }
                val summary = _state.value.sessions.find { it.file == active.sessionFile }
                    ?: _state.value.archivedSessions.find { it.file == active.sessionFile }
                    ?: SessionSummary(active.sessionId, active.sessionFile, active.cwd, "", "", 0, 0, active.lastUsed, false)
                openSession(summary)
            } catch (e: Exception) {
                if (isCurrent(token)) pushNotice(e.message ?: "Kunne ikke hente aktiv Bridge-samtale", "error")
            }
        }
    }

    /**
     * Needs both a remembered provider and a remembered id, and the match must be exact on both.
     * If setModel returns null, the matched model is used. The state receives the freshly fetched
     * list in bridge order, not usage order.
     */
    private suspend fun applyRememberedModel(cwd: String, token: Int = epoch) {
        val preferred = settings.state.value
        if (preferred.lastModelProvider.isBlank() || preferred.lastModelId.isBlank()) return
        try {
            val models = client.models(cwd)
            if (!isCurrent(token)) return
            val match = models.find { it.provider == preferred.lastModelProvider && it.id == preferred.lastModelId } ?: return
            val selected = client.setModel(cwd, match) ?: match
            if (!isCurrent(token)) return
            _state.update { it.copy(models = models, chat = it.chat.copy(model = selected)) }
        } catch (e: Exception) {
            // Restoring the remembered model is best effort; failures are ignored.
        }
    }

    /**
     * Blank file or name does nothing. The name is trimmed, and the title changes only if that
     * file is still the open session.
     */
    fun rename(file: String, name: String) {
        if (file.isBlank() || name.isBlank()) return
        val t = epoch
        scope.launch {
            try {
                client.renameSession(file, name.trim())
                if (!isCurrent(t)) return@launch
                _state.update { current ->
                    if (current.sessionFile == file)
                        current.copy(title = name.trim())
                    else current
                }
                loadSessions()
            } catch (e: Exception) {
                if (isCurrent(t))
                    pushNotice(e.message ?: "Kunne ikke gi nytt navn", "error")
            }
        }
    }

    fun isFavorite(sessionId: String): Boolean = sessionId in favoriteSessionIds

    /**
     * The in-memory set flips at once. The save runs on the IO scope under the same monitor, so
     * the saved string is built from a set that is not changing at that moment.
     */
    fun toggleFavorite(sessionId: String) {
        if (sessionId.isBlank()) return
        synchronized(favoriteSessionIds) {
            if (sessionId in favoriteSessionIds) favoriteSessionIds.remove(sessionId)
            else favoriteSessionIds.add(sessionId)
        }
        scope.launch {
            synchronized(favoriteSessionIds) {
                settings.context.getSharedPreferences("omp_favorites", android.content.Context.MODE_PRIVATE)
                    .edit().putString("fav_sessions", favoriteSessionIds.joinToString(",")).apply()
            }
        }
    }

    /**
     * Archiving the open session clears its messages, file and title from the state. Unarchiving
     * only reloads the lists.
     */
    fun archive(file: String, archived: Boolean) {
        val t = epoch
        scope.launch {
            try {
                client.archiveSession(file, archived)
                if (!isCurrent(t)) return@launch
                loadSessions(t)
                if (archived && _state.value.sessionFile == file) {
                    _state.update {
                        it.copy(messages = emptyList(), sessionFile = "", title = "")
                    }
                }
            } catch (e: Exception) {
                if (isCurrent(t))
                    pushNotice(e.message ?: "Kunne ikke arkivere", "error")
            }
        }
    }

    /**
     * Deleting the open session also forgets it as the remembered session, keeps the remembered
     * folder, and resets chat, messages and title.
     */
    fun delete(file: String) {
        val t = epoch
        scope.launch {
            try {
                client.deleteSession(file)
                if (!isCurrent(t)) return@launch
                if (_state.value.sessionFile == file) {
                    rememberLast(cwd = _state.value.cwd, sessionFile = "")
                    synchronized(lock) { messages.clear() }
                    _state.update {
                        it.copy(messages = emptyList(), chat = ChatState(), sessionFile = "", title = "")
                    }
                }
                loadSessions(t)
            } catch (e: Exception) {
                if (isCurrent(t))
                    pushNotice(e.message ?: "Kunne ikke slette samtalen", "error")
            }
        }
    }

    /** Deletes a trashed session for good (the trash item's [id]). */
    suspend fun deleteTrashItem(id: String) = withContext(Dispatchers.IO) { client.deleteTrash(id) }

    /** Switches the model in the state right away, then confirms it with the bridge.
     * If that fails, tries the fallback model instead. */
    fun setModel(model: ModelInfo) {
        // Optimistic: the model is remembered, shown, reported through onModelSelected and
        // re-sorted before the bridge confirms it. If the bridge confirms a different model, that
        // one is remembered and reported instead.
        val cwd = resolvedCwd()
        if (!CwdPath.isUsable(cwd) || _state.value.readOnly) {
            pushNotice("Velg en gyldig prosjektmappe først", "warning"); return
        }
        val t = epoch
        settings.rememberModel(model.provider, model.id, model.name)
        _state.update { current ->
            current.copy(chat = current.chat.copy(model = model),
                cwd = current.cwd.ifBlank { cwd })
        }
        onModelSelected(model.key)
        resortModels()

        scope.launch {
            try {
                val confirmed = client.setModel(cwd, model) ?: model
                if (!isCurrent(t)) return@launch
                settings.rememberModel(confirmed.provider, confirmed.id, confirmed.name)
                _state.update { it.copy(chat = it.chat.copy(model = confirmed)) }
                if (confirmed.key != model.key) {
                    onModelSelected(confirmed.key)
                    resortModels()
                }
            } catch (error: Exception) {
                if (!isCurrent(t)) return@launch
                // The explicit fallbackModel wins. Otherwise the model whose key equals
                // fallbackModelKey in the loaded list is used. No fallback, or a fallback equal to
                // the requested model, reports the original error.
                val fallback = fallbackModel
                    ?: if (fallbackModelKey.isNotBlank())
                        _state.value.models.find { it.key == fallbackModelKey }
                    else null
                if (fallback == null || fallback.key == model.key) {
                    pushNotice(error.message ?: "Kunne ikke bytte modell", "error")
                    return@launch
                }
                try {
                    val confirmed = client.setModel(cwd, fallback) ?: fallback
                    if (!isCurrent(t)) return@launch
                    settings.rememberModel(confirmed.provider, confirmed.id, confirmed.name)
                    _state.update { it.copy(chat = it.chat.copy(model = confirmed)) }
                    pushNotice("Byttet til reservemodell: ${confirmed.name}", "warning")
                } catch (e: Exception) {
                    // If the fallback also fails, the notice shows the first error, not the
                    // second.
                    pushNotice(error.message ?: "Kunne ikke bytte modell", "error")
                }
            }
        }
    }

    /**
     * Builds the body with enabled, server, the token only when non-blank, and an events object of
     * name-to-boolean entries. It posts the body with a 15 limit, and returns false after an error
     * notice on any exception.
     */
    fun saveGotifyConfig(
        enabled: Boolean,
        server: String,
        token: String,
        events: Map<String, Boolean>,
    ): Boolean {
        return try {
            val body = JsonObject().apply {
                addProperty("enabled", enabled)
                addProperty("server", server)
                if (token.isNotBlank()) addProperty("token", token)
                add("events", JsonObject().apply {
                    events.forEach { (k, v) -> addProperty(k, v) }
                })
            }
            client.callJson("POST", "/api/gotify/config", body, 15L)
            true
        } catch (e: Exception) {
            pushNotice(e.message ?: "Gotify-konfig feilet", "error")
            false
        }
    }

    /**
     * Returns true only when the reply's ok field is true; an exception shows a notice and returns
     * false.
     */
    fun testGotify(): Boolean {
        return try {
            bool(client.callJson("POST", "/api/gotify/test", JsonObject(), 15L), "ok")
        } catch (e: Exception) {
            pushNotice(e.message ?: "Gotify-test feilet", "error")
            false
        }
    }

    /**
     * Returns enabled, server and the masked token, in that order. Any failure gives (false, "",
     * "") without a notice.
     */
    fun getGotifyConfig(): Triple<Boolean, String, String> {
        return try {
            val r = client.callJson("GET", "/api/gotify/config", null, 15L)
            Triple(bool(r, "enabled"), str(r, "server"), str(r, "tokenMasked"))
        } catch (_: Exception) {
            Triple(false, "", "")
        }
    }

    /**
     * Asking for the mode already stored does nothing. Otherwise settings and state change first,
     * and both go back to the previous mode if the bridge call fails.
     */
    fun setApprovalMode(mode: String) {
        val current = settings.state.value.approvalMode
        if (current == mode) return
        settings.setApprovalMode(mode)
        _state.update { it.copy(approvalMode = mode) }
        scope.launch {
            try {
                client.setApprovalMode(mode)
            } catch (e: Exception) {
                // Roll back to the previous mode when the bridge rejects the change.
                settings.setApprovalMode(current)
                _state.update { it.copy(approvalMode = current) }
                pushNotice("Kunne ikke endre godkjenningsmodus: ${e.message}", "error")
            }
        }
    }

    /**
     * On failure the stored engine is cleared to blank, not restored to the previous value.
     */
    fun setSttEngine(engineId: String) {
        settings.setSttEngine(engineId)
        scope.launch {
            try {
                client.selectVoiceEngine("stt", engineId)
            } catch (e: Exception) {
                settings.setSttEngine("")
                pushNotice("Kunne ikke velge STT-motor: ${e.message}", "error")
            }
        }
    }

    /**
     * Same as setSttEngine, with the TTS kind.
     */
    fun setTtsEngine(engineId: String) {
        settings.setTtsEngine(engineId)
        scope.launch {
            try {
                client.selectVoiceEngine("tts", engineId)
            } catch (e: Exception) {
                settings.setTtsEngine("")
                pushNotice("Kunne ikke velge TTS-motor: ${e.message}", "error")
            }
        }
    }

    /**
     * Only the engine is stored locally, and it is not reverted on failure; the voice id goes only
     * to the bridge.
     */
    fun setTtsVoice(engineId: String, voiceId: String) {
        settings.setTtsEngine(engineId)
        scope.launch {
            try {
                client.selectVoiceEngine("tts", engineId, voiceId)
            } catch (e: Exception) {
                pushNotice("Kunne ikke velge stemme: ${e.message}", "error")
            }
        }
    }

    /**
     * Success only means the bridge accepted the request; the notice says the install continues in
     * the background.
     */
    fun installVoiceEngine(kind: String, engineId: String) {
        scope.launch {
            try {
                client.installVoiceEngine(kind, engineId)
                pushNotice("Installasjonen kj\u00f8rer i bakgrunnen p\u00e5 PC-en.", "info")
            } catch (e: Exception) {
                pushNotice("Kunne ikke starte installasjon: ${e.message}", "error")
            }
        }
    }

    /**
     * Replaces the list of voice engines on success; failures show a notice only while the epoch
     * still matches.
     */
    fun loadVoiceEngines() {
        val token = epoch
        scope.launch {
            try {
                val list = client.voiceEngineList()
                if (!isCurrent(token)) return@launch
                _state.update { it.copy(voiceEngines = list) }
            } catch (e: Exception) {
                if (isCurrent(token)) {
                    pushNotice("Kunne ikke hente tale-motorer: ${e.message}", "error")
                }
            }
        }
    }

    /**
     * Adds an optimistic user bubble, uploads any attachments into the project folder, and sends
     * the prompt. It then marks the bubble done, queued or error. The bridge's echo of the user
     * message later replaces the bubble through localUsers.
     */
    fun send(
        text: String,
        images: List<String> = emptyList(),
        attachments: List<Upload> = emptyList(),
        streamingBehavior: String? = null,
    ) {
        // Only the trimmed text is shown and sent.
        val trimmed = text.trim()
        // Whitespace-only input with nothing attached sends nothing.
        if (trimmed.isEmpty() && images.isEmpty() && attachments.isEmpty()) return
        val token = epoch
        scope.launch {
            if (!isCurrent(token)) return@launch
            if (_state.value.readOnly) {
                pushNotice("Denne samtalen er skrivebeskyttet. Start en ny samtale i en gyldig mappe.", "warning")
                return@launch
            }
            // ensureSession may create a session, so sessionFile and cwd are read again from the
            // state afterwards.
            if (!ensureSession()) return@launch
            if (!isCurrent(token)) return@launch
            val current = _state.value
            val cwd = current.cwd.takeIf { CwdPath.isUsable(it) } ?: resolvedCwd()
            if (!CwdPath.isUsable(cwd)) {
                pushNotice("Velg en prosjektmappe f\u00f8rst", "warning")
                return@launch
            }
            val sessionFile = current.sessionFile
            // localId is based on the current time, so two sends in the same millisecond get the
            // same id.
            val localId = "local-${System.currentTimeMillis()}"
            synchronized(lock) {
                // Don't add a second bubble when the same user message is already last.
                val last = messages.lastOrNull()
                // Duplicate guard. If the last message is already a user message with the same
                // text and image count, no bubble and no localUsers entry is added. The later
                // status marks then look for localId, find nothing and change no message.
                if (last?.role != "user" || last.text != trimmed || last.images != images.size) {
                    messages.add(
                        ChatMessage(
                            id = localId,
                            role = "user",
                            text = trimmed,
                            timestamp = System.currentTimeMillis(),
                            status = "sending",
                            images = images.size,
                        )
                    )
                    localUsers.addLast(localId)
                    dirty = true
                }
                // Only the first message of an auto-title chat is kept for the title.
                if (autoTitleSession && firstUserMessage.isBlank()) {
                    firstUserMessage = trimmed
                }
            }
            publish()
            // A follow-up is listed as queued right away; reloadTranscript clears the queued set
            // again.
            if (streamingBehavior == "followUp") {
                _state.update { it.copy(queuedMessageIds = it.queuedMessageIds + localId) }
            }
            try {
                // The uploaded paths are listed below the text as "- `path`" lines. A superseded
                // send stops after the upload and sends no prompt.
                val uploaded = if (attachments.isNotEmpty()) {
                    val paths = client.uploadFiles(cwd, attachments.map { Triple(it.name, it.mime, it.base64) })
                    if (!isCurrent(token)) return@launch
                    paths.joinToString("\n") { "- `$it`" }
                } else {
                    ""
                }
                val body = if (uploaded.isNotEmpty()) {
                    "$trimmed\n\nVedlagte filer (ligger i prosjektmappen):\n$uploaded"
                } else {
                    trimmed
                }
                // A blank session file is passed as null.
                client.prompt(cwd, sessionFile.ifBlank { null }, body, images, streamingBehavior)
                if (!isCurrent(token)) return@launch
                if (streamingBehavior == "followUp") {
                    markLocalUser(localId, "queued")
                } else {
                    markLocalUser(localId, "done")
                }
            } catch (e: Exception) {
                if (!isCurrent(token)) return@launch
                markLocalUser(localId, "error")
                _state.update { it.copy(streaming = false, streamingStartedAt = 0L) }
                pushNotice(e.message ?: "Kunne ikke sende meldingen", "error")
            }
        }
    }

  fun stop() {
    // Needs a usable folder and a writable session.
    val cwd = _state.value.cwd
    if (!CwdPath.isUsable(cwd) || _state.value.readOnly) return
    // The local copy shadows the field, so the isCurrent calls below compare the captured value
    // with the live epoch.
    val epoch = epoch
    scope.launch {
      // Even when the abort request fails, the code below still ends streaming locally and marks
      // the reply as stopped.
      try { client.abort(cwd) } catch (e: Exception) { if (isCurrent(epoch)) pushNotice(e.message ?: "Kunne ikke stoppe", "error") }
      if (!isCurrent(epoch)) return@launch
      _state.update { it.copy(streaming = false, streamingStartedAt = 0L) }
      synchronized(lock) {
        val userIdx = messages.indexOfLast { it.isUser }
        val aIdx = messages.indexOfLast { it.isAssistant }
        // An assistant message after the last user message is the reply being stopped. A blank
        // reply with no tools and no error gets "Interrupted by user". Otherwise an empty stopped
        // assistant entry is appended; for example, that happens when the last message is a user
        // turn (user index 5, assistant index 3).
        if (aIdx > userIdx) {
          val m = messages[aIdx]
          messages[aIdx] = m.copy(
            status = "stopped",
            streaming = false,
            error = if (m.text.isBlank() && m.toolCalls.isEmpty() && m.error.isBlank()) "Interrupted by user" else m.error,
          )
        } else {
          messages.add(ChatMessage(
            id = "stopped-${System.currentTimeMillis()}", role = "assistant", text = "",
            status = "stopped", error = "Interrupted by user", timestamp = System.currentTimeMillis(),
          ))
        }
        dirty = true
      }
      publish()
    }
  }

  /** Regenerate: rulle samtalen tilbake til den ravinnlagte brukerturen og send den paa nytt. */
  fun regenerate(assistantId: String) {
    // Works on the published list. It finds the nearest user message before the given assistant
    // message and branches from it with the same text; an unknown id or no earlier user message
    // does nothing.
    val msgs = _state.value.messages
    val idx = msgs.indexOfFirst { it.id == assistantId }
    if (idx < 0) return
    val userMsg = msgs.subList(0, idx).lastOrNull { it.isUser } ?: return
    branchAndPrompt(userMsg.id, userMsg.text)
  }

  /** Redigere en tidligere brukermelding: forgren fra den og send redigert tekst. */
  fun editAndResend(userId: String, newText: String) {
    val trimmed = newText.trim()
    // Blank text after trimming is rejected in branchAndPrompt.
    branchAndPrompt(userId, trimmed)
  }

  /**
   * Felles vei for regenerate + edit: optimistisk klipp av UI-listen fra [entryId] (inkl.), legg til
   * en ventende brukerboble med ny [text], sett `sending`, og be klienten kjoere regenerate.
   */
  private fun branchAndPrompt(entryId: String, text: String) {
    // Needs a writable session, a usable folder, a session file, a non-blank entry id and
    // non-blank text.
    if (_state.value.readOnly) { pushNotice("Denne samtalen er skrivebeskyttet.", "warning"); return }
    val cwd = _state.value.cwd
    val sessionFile = _state.value.sessionFile
    if (!CwdPath.isUsable(cwd) || sessionFile.isBlank() || entryId.isBlank() || text.isBlank()) return
    val epoch = epoch

    // The cut index comes from the published list but is applied to the working list. For example,
    // cut 4 with 7 messages removes indices 6, 5 and 4, so 4 messages remain.
    val cut = _state.value.messages.indexOfFirst { it.id == entryId }
    if (cut < 0) return
    synchronized(lock) {
      while (messages.size > cut) messages.removeAt(messages.lastIndex)
      streamText.clear()
      streamThinking.clear()
    }
    publish()

    val tempId = "local-${System.currentTimeMillis()}"
    synchronized(lock) {
      messages += ChatMessage(id = tempId, role = "user", text = text, status = "sending", timestamp = System.currentTimeMillis())
      localUsers += tempId
      dirty = true
    }
    publish()
    // Streaming starts optimistically; a failed request turns it off again.
    _state.update { it.copy(streaming = true, streamingStartedAt = System.currentTimeMillis()) }

    scope.launch {
      try {
        client.regenerate(cwd, sessionFile, entryId, text)
        if (!isCurrent(epoch)) return@launch
        markLocalUser(tempId, "done")
      } catch (e: Exception) {
        if (!isCurrent(epoch)) return@launch
        markLocalUser(tempId, "error")
        _state.update { it.copy(streaming = false, streamingStartedAt = 0L) }
        pushNotice(e.message ?: "Kunne ikke kjøre på nytt", "error")
      }
    }
  }

  /**
   * The pending request is cleared at once and is not restored if sending the answer fails.
   */
  fun answer(request: UiRequest, value: String? = null, confirmed: Boolean? = null, cancelled: Boolean = false, answers: List<Pair<String, List<String>>>? = null) {
    _state.update { it.copy(request = null) }
    val epoch = epoch
    scope.launch {
      try { client.answer(request, value, confirmed, cancelled, answers) } catch (e: Exception) { if (isCurrent(epoch)) pushNotice(e.message ?: "Kunne ikke svare OMP", "error") }
    }
  }
  // Terminal --------------------------------------------------------------
  fun runTerminal(command: String) {
    // Adds a running entry right away, runs the trimmed command in the session folder, and then
    // fills in the output and exit code by entry id. Any non-zero exit code marks the entry as an
    // error.
    val cwd = _state.value.cwd
    val cmd = command.trim()
    if (!CwdPath.isUsable(cwd) || cmd.isEmpty() || _state.value.readOnly) return
    val epoch = epoch
    val id = ++terminalSeq
    _state.update { st -> st.copy(terminal = st.terminal + TerminalEntry(id, cmd, running = true)) }
    scope.launch {
      try {
        val result = client.bash(cwd, cmd)
        if (!isCurrent(epoch)) return@launch
        val output = str(result, "output")
        _state.update { st ->
          st.copy(terminal = st.terminal.map { if (it.id == id) it.copy(output = output, running = false, exitCode = int(result, "exitCode"), isError = int(result, "exitCode") != 0) else it })
        }
      } catch (e: Exception) {
        if (!isCurrent(epoch)) return@launch
        _state.update { st ->
          st.copy(terminal = st.terminal.map { if (it.id == id) it.copy(output = e.message ?: "Feil", running = false, isError = true) else it })
        }
      }
    }
  }

  fun clearTerminal() { _state.update { it.copy(terminal = emptyList()) } }

  // Helpers ----------------------------------------------------------------

  fun dismissNotice() { _state.update { it.copy(notice = null) } }
  /**
   * Clears only the error text; the notice is handled separately.
   */
  fun clearError() { _state.update { it.copy(error = "") } }

    /**
     * Tries the listed argument keys in order and returns the first non-blank value. It then falls
     * back to a regex over the raw args JSON that matches a drive-letter path or an absolute path
     * under a few Unix roots, ending at whitespace, quotes or angle brackets. For example,
     * {"cmd":"cat /tmp/a.txt"} yields /tmp/a.txt. Without args it returns null.
     */
    private fun detectFileChange(event: Event): String? {
        val argsJson = event.json.get("args")?.toString() ?: return null
        for (key in listOf("path", "file", "filename", "target", "filePath", "to")) {
            val v = runCatching { obj(event.json, "args")?.let { str(it, key) } }.getOrNull()
            if (!v.isNullOrBlank()) return v
        }
        val pathRe = Regex("[A-Za-z]:[\\\\/][^\\s\"'<>]+|/(?:home|tmp|opt|var|etc|usr)/[^\\s\"'<>]+")
        return pathRe.find(argsJson)?.value
    }

    /**
     * Events from an outdated token are dropped. The four connection events are handled before the
     * project filter; every other event is ignored for read-only sessions and for other projects.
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
                // hello applies its state snapshot only for the same project.
                obj(event.json, "state")?.let {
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
                // A restored connection triggers a resync, subject to the same 2.5 s throttle.
                resyncAfterReconnect("sse", token)
                return
            }
        }
        if (_state.value.readOnly || !sameProject(event)) return
        when (event.type) {
            "ready" -> _state.update { it.copy(connected = true) }
            "state" -> obj(event.json, "state")?.let { applyState(it, token) }
            "session_info" -> str(event.json, "title").takeIf { it.isNotBlank() }
                ?.let { title -> _state.update { it.copy(title = title) } }
            "session_settled" -> _state.update { it.copy(streaming = false, streamingStartedAt = 0L) }
            "backend" -> if (str(event.json, "status") == "offline") {
                // An offline backend ends streaming, reports a failure to the task listener, and
                // shows the error, or a default text when the error is blank.
                val error = str(event.json, "error")
                _state.update { it.copy(streaming = false, streamingStartedAt = 0L) }
                taskListener?.invoke(TaskEvent.Failed(
                    _state.value.sessionFile,
                    error.ifBlank { "OMP-prosessen stoppet" },
                ))
                pushNotice(error.ifBlank { "OMP-prosessen stoppet" }, "error")
            }
            "models" -> {
                // Entries that are not objects are skipped. An empty list leaves the current
                // models, and the list is not re-sorted by usage.
                val models = arr(event.json, "models").mapNotNull { asObjectOrNull(it)?.let(Parsers::model) }
                if (models.isNotEmpty()) _state.update { it.copy(models = models) }
            }
            "message_start" -> {
                // New assistant turn = response is coming → start task watch
                if (str(event.json, "role") == "assistant") {
                    // The task title falls back to the folder name after the last '/' or '\\'.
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
                // Completed is reported for every message_end, whatever its role.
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
                // Only the task listener's copy of the output is cut to 200 characters.
                val output = toolOutput(event.json.get("result")).take(200)
                taskListener?.invoke(TaskEvent.ToolEnded(_state.value.sessionFile, toolName, output, isError))
                onToolEnd(event)
            }
            "ui_request" -> {
                val request = Parsers.uiRequest(event.json)
                // A request without an id is ignored.
                if (request.id.isNotBlank()) {
                    _state.update { it.copy(request = request) }
                    if (request.isApproval) {
                        taskListener?.invoke(TaskEvent.ApprovalRequest(_state.value.sessionFile, request))
                    }
                }
            }
            "ui_cancel" -> {
                _state.update { it.copy(request = null) }
                taskListener?.invoke(TaskEvent.ApprovalResolved(_state.value.sessionFile))
            }
            "notice" -> {
                val message = str(event.json, "message").ifBlank { obj(event.json, "notice")?.let { str(it, "message") }.orEmpty() }
                // The message comes from the top-level field or else from a nested notice object;
                // the level defaults to info.
                if (message.isNotBlank()) pushNotice(message, str(event.json, "level").ifBlank { "info" })
            }
            "prompt_result" -> onPromptResult(event)
            "rpc_error" -> { pushNotice(str(event.json, "error"), "error") }
            "streaming" -> {
                // A stop clears the streaming flag of the last assistant message in the working
                // list only; the change becomes visible with the next snapshot taken of that list.
                val active = bool(event.json, "active")
                _state.update { it.copy(streaming = active) }
                // Once streaming stops, the last assistant message is no longer streaming
                if (!active) {
                    synchronized(lock) {
                        val idx = messages.indexOfLast { it.role == "assistant" }
                        if (idx >= 0) {
                            messages[idx] = messages[idx].copy(streaming = false)
                        }
                    }
                }
            }
        }
    }

    /**
     * Skipped for outdated tokens and read-only sessions. A snapshot without a model keeps the
     * current one. The title comes from the snapshot's session name or else stays, and a blank
     * snapshot session file keeps the current file.
     */
    private fun applyState(
        json: JsonObject,
        token: Int = epoch,
    ) {
        if (!isCurrent(token)) return
        if (_state.value.readOnly) return
        val s = Parsers.state(json)
        val cur = _state.value
        val snapshotName = s.sessionName.ifBlank { cur.title }
        _state.update { st ->
            // Behold gjeldende modell hvis statesnapshot ikke har den
            val effState = if (s.model == null && st.chat.model != null) s.copy(model = st.chat.model) else s
            st.copy(
                chat = effState,
                streaming = effState.isStreaming,
                title = snapshotName,
                todos = effState.todoPhases,
                sessionFile = effState.sessionFile.ifBlank { st.sessionFile },
                models = st.models,
            )
        }
    }

    /**
     * Only assistant messages with an id are handled. A known id is flagged as streaming again.
     * Otherwise the last streaming assistant entry is replaced when it is a "pending-" placeholder
     * from onToolStart, so early tool calls land in this message; any other case appends.
     * streamingStartedAt is reset to now on each such start.
     */
    private fun onMessageStart(e: Event) {
        val id = e.json.str("messageId")
        if (id.isBlank()) return
        val role = e.json.str("role")
        if (role != "assistant") return
        e.json.bool("active", true)
        synchronized(lock) {
            val exists = messages.any { it.id == id }
            if (exists) {
                val idx = messages.indexOfFirst { it.id == id }
                messages[idx] = messages[idx].copy(status = "streaming", streaming = true)
                activeId = id
            } else {
                val pendingIdx = messages.indexOfLast { it.role == "assistant" && it.streaming }
                val msg = ChatMessage(
                    id = id, role = "assistant", status = "streaming",
                    streaming = true, timestamp = System.currentTimeMillis(),
                )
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
        _state.update { it.copy(streaming = true, streamingStartedAt = System.currentTimeMillis()) }
    }

    /**
     * A delta without a messageId goes to activeId, and an empty delta is ignored. An unknown id
     * gets a new streaming assistant message. The text lands only in a buffer, and the flush loop
     * shows it within one tick.
     */
    private fun onDelta(e: Event) {
        val id = e.json.str("messageId").ifBlank { activeId }
        if (id.isBlank()) return
        val delta = e.json.str("delta")
        if (delta.isEmpty()) return
        synchronized(lock) {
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

    /**
     * Assistant messages take the final parsed copy and drop their stream buffers. Blank text or
     * thinking in the payload keeps what the list already had, and tool calls are merged instead
     * of replaced.
     */
    private fun onMessageEnd(e: Event) {
        val id = e.json.str("messageId")
        val msg = e.json.obj("message") ?: return
        val role = msg.str("role")
        if (role == "assistant") {
            val parsed = Parsers.message(msg)
            synchronized(lock) {
                streamText.remove(id)
                streamThinking.remove(id)
                val idx = messages.indexOfFirst { it.id == id }
                // Without a messageId on the event, the parsed message's own id is used.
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
            // Auto-titles from the first user message once the session has a file. The flags are
            // cleared before the rename launches, so later messages do not retry even if the
            // rename fails.
            if (autoTitleSession && firstUserMessage.isNotBlank() && _state.value.sessionFile.isNotBlank()) {
                val title = generateTitle(firstUserMessage)
                if (title.isNotBlank()) {
                    autoTitleSession = false
                    firstUserMessage = ""
                    scope.launch {
                        try {
                            client.renameSession(_state.value.sessionFile, title)
                            _state.update { it.copy(title = title) }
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
                    // Each user echo takes the oldest pending local id. If that bubble is gone,
                    // for example after a transcript reload, the echo is appended instead.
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

    /**
     * Attaches the call to the active assistant message and replaces an earlier entry with the
     * same tool id. Without an assistant message it adds a "pending-" streaming placeholder, which
     * onMessageStart later replaces.
     */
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

    /**
     * Stores the raw partial JSON as the result of the first message that holds this tool id.
     * There is no publish here; dirty lets the flush loop show it.
     */
    private fun onToolUpdate(e: Event) {
        val toolCallId = e.json.str("toolCallId")
        val partial    = e.json.get("partial") ?: return
        val partialStr = partial.toString()
        if (toolCallId.isBlank()) return
        synchronized(lock) {
            for ((i, msg) in messages.withIndex()) {
                val tools = msg.toolCalls
                val tIdx  = tools.indexOfFirst { it.id == toolCallId }
                if (tIdx < 0) continue
                val newList = tools.toMutableList()
                newList[tIdx] = newList[tIdx].copy(result = partialStr, state = "running")
                messages[i] = msg.copy(toolCalls = newList)
                dirty = true
                break
            }
        }
    }

    /**
     * A blank final result keeps the last partial result. The state becomes error or done
     * according to isError.
     */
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
                    isError       = isError,
                    state         = if (isError) "error" else "done",
                )
                messages[i] = msg.copy(toolCalls = newList)
                dirty = true
                break
            }
        }
        publish()
    }

    /**
     * Ends streaming and gives the last assistant message its final status: error for "error",
     * stopped for "aborted", done for anything else. It keeps the old error when the event has
     * none, then reloads the transcript and the sessions.
     */
    private fun onPromptResult(e: Event) {
        val status = e.json.str("status")    // done | aborted | error
        val errObj = e.json.obj("error")
        val errMsg = errObj?.str("message") ?: ""

        _state.update { it.copy(streaming = false, streamingStartedAt = 0L) }

        synchronized(lock) {
            val streamingIdx = messages.indexOfLast { it.role == "assistant" }
            if (streamingIdx >= 0) {
                val msg = messages[streamingIdx]
                val finalStatus = when (status) {
                    "error"   -> "error"
                    "aborted" -> "stopped"
                    else      -> "done"
                }
                messages[streamingIdx] = msg.copy(streaming = false, status = finalStatus,
                    error = errMsg.ifBlank { msg.error })
            }
            dirty = true
        }
        publish()

        if (status == "error") {
            // A missing error object gives a default message, but an error object with a blank
            // message gives a blank notice, which pushNotice ignores.
            val msg = errObj?.str("message") ?: "OMP returnerte en feil"
            pushNotice(msg, "error")
        }

        reloadTranscript()
        scope.launch { try { loadSessions() } catch (_: Throwable) {} }
    }


    /** Reloads the transcript of the open (or read-only) session file into the message list. */
    fun reloadTranscript() {
        // A read-only view reloads its read-only file; otherwise the open session's file is
        // reloaded.
        val s = _state.value
        val file = if (s.readOnly) s.readOnlyFile else s.sessionFile
        if (file.isBlank()) return
        val myEpoch = epoch
        scope.launch {
            try {
                val (info, loaded) = client.transcript(file)
                if (!isCurrent(myEpoch)) return@launch
                // An empty transcript never replaces the messages already shown.
                if (loaded.isEmpty()) return@launch
                val cur = _state.value
                // The result is dropped if the user has moved to another file while the request
                // ran.
                val stillHere = if (cur.readOnly) cur.readOnlyFile == file else cur.sessionFile == file
                if (!stillHere) return@launch
                synchronized(lock) {
                    messages.clear()
                    messages.addAll(loaded)
                    streamText.clear()
                    streamThinking.clear()
                    dirty = true
                }
                publish()
                _state.update { it.copy(queuedMessageIds = emptySet()) }
                // The transcript's title is used only when the state has no title.
                if (info != null && _state.value.title.isBlank()) {
                    _state.update { it.copy(title = info.title) }
                }
            } catch (_: Exception) {
                // Failures leave the current state unchanged.
            }
        }
    }

    /**
     * Prefers activeId while that message still exists; otherwise it uses the last assistant
     * message, or blank when there is none.
     */
    private fun activeAssistant(): String {
        synchronized(lock) {
            if (activeId.isNotBlank() && messages.any { it.id == activeId }) return activeId
            val last = messages.lastOrNull { it.role == "assistant" }
            return last?.id ?: ""
        }
    }

    /**
     * An empty incoming list keeps the existing calls. A matching id keeps a "running" state,
     * takes the incoming result unless it is blank, and keeps any error flag. For example, prev
     * (running, "x", false) merged with (done, "", true) gives (running, "x", true). New ids are
     * appended.
     */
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

    /**
     * An unknown id changes no message but still marks the list dirty.
     */
    private fun markLocalUser(id: String, status: String) {
        synchronized(lock) {
            val i = messages.indexOfFirst { it.id == id }
            if (i >= 0) messages[i] = messages[i].copy(status = status)
            dirty = true
        }
        publish()
    }

    /**
     * Unlike flush, this copies the list without folding in the buffers and leaves dirty as it is.
     */
    private fun publish() {
        val snapshot = synchronized(lock) { messages.toList() }
        _state.update { it.copy(messages = snapshot) }
    }

    /**
     * Cuts the trimmed text to 80 characters, then at the last space or punctuation mark when that
     * lies after index 10 and before the final character, and capitalises the first letter. For
     * example, "what is this? yes" cuts at index 13 and gives "What is this?".
     */
    private fun generateTitle(text: String): String {
        val t = text.trim()
        if (t.isBlank()) return ""
        val cap = t.take(80)
        val cut = cap.lastIndexOfAny(charArrayOf(' ', '.', '!', '?', ',', ':'))
        val base = if (cut <= 10 || cut >= cap.length - 1) cap else cap.take(cut)
        return base.trim().replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
    }

    /**
     * Replaces each buffered message's text or thinking with the full buffer and marks it as
     * streaming. For example, buffer "Hel" plus delta "lo" shows "Hello" at the next tick.
     */
    private fun flush() {
        // Take the snapshot under the lock and emit it to the StateFlow after releasing it.
        val snapshot = synchronized(lock) {
            if (!dirty) return
            dirty = false
            for (i in messages.indices) {
                val m = messages[i]
                val t = streamText[m.id]
                val k = streamThinking[m.id]
                if (t != null || k != null) {
                    messages[i] = m.copy(
                        text = t?.toString() ?: m.text,
                        thinking = k?.toString() ?: m.thinking,
                        streaming = true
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
        // Paths are compared through CwdPath.same, not by plain string equality.
        val eventCwd = e.json.str("cwd"); val currentCwd = _state.value.cwd
        return eventCwd.isBlank() || currentCwd.isBlank() || CwdPath.same(eventCwd, currentCwd)
    }

    /** Publishes a notice with a new sequence number; blank text is ignored. */
    fun pushNotice(text: String, level: String = "info") {
        // Only the newest notice is kept in the state; a new one replaces any notice not yet
        // dismissed.
        if (text.isBlank()) return
        _state.update { it.copy(notice = Notice(++noticeSeq, text, level)) }
    }

    /** Flatten a tool result (text string or {content:[{type,text}]}) to plain text. */
    private fun toolOutput(el: JsonElement?): String {
        // Null gives blank, and a primitive gives its string. An object joins the text of its
        // "text" content blocks with newlines, then falls back to its output field, and finally to
        // its whole JSON. For example, {content:[{type:"text",text:"a"},{type:"image"}]} gives
        // "a".
        if (el == null || el.isJsonNull) return ""
        if (el.isJsonPrimitive) return el.asString
        val o = el.asJsonObject
        val content = o.get("content")
        if (content != null && content.isJsonArray) {
            val text = content.asJsonArray.mapNotNull { b ->
                val bo = b.asObjectOrNull() ?: return@mapNotNull null
                if (bo.str("type") == "text") bo.str("text") else null
            }.joinToString("\n")
            if (text.isNotBlank()) return text
        }
        val out = o.str("output")
        return out.ifBlank { o.toString() }
    }

    /**
     * A token is current only while no bumpEpoch has happened since it was taken.
     */
    internal fun isCurrent(token: Int): Boolean = token == epoch

    /** Sends the Wake-on-LAN packet for [pc]; true when it went out. */
    suspend fun sendWakeOnLan(pc: PcProfile): Boolean = WolSender.send(pc.mac, pc.wolBroadcast, pc.wolPort)

    /**
     * Set this to null to fall back to fallbackModelKey again.
     */
    fun setFallbackModel(model: ModelInfo?) {
        fallbackModel = model
    }

    /**
     * Passed to uploadFiles as a (name, mime, base64) triple.
     */
    data class Upload(val name: String, val mime: String, val base64: String)
}

/**
 * Equal to the literal tag used by the other log calls in the class.
 */
private const val TAG = "OmpChat"
