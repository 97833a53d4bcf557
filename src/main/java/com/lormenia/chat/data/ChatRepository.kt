package com.lormenia.chat.data

import android.content.Context
import android.util.Log
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class ChatRepository(private val settings: SettingsStore) {

    private var activeBridgeJob: Job? = null
    private var autoTitleSession = false
    private var backgroundMonitor: Job? = null
    private var connectJob: Job? = null
    internal var dirty = false
    private var eventJob: Job? = null
    private var fallbackModel: ModelInfo? = null
    private var lastResync = 0L
    private var liveStablePolls = 0
    private var noticeSeq = 0L
    private var resourcesPollingJob: Job? = null
    private var taskListener: ((TaskEvent) -> Unit)? = null
    private var terminalSeq = 0L

    internal val client = BridgeClient(
        { settings.baseUrl() },
        { settings.token() },
        { candidatesProvider() },
        { onEndpointResolved(it) },
    )

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    internal val _state = MutableStateFlow(RepoState())
    val state: StateFlow<RepoState> = _state.asStateFlow()

    /** Gir ekstra kandidatadresser som prøves ved tilkobling. */
    var candidatesProvider: () -> List<String> = { emptyList() }

    /** Gir modellbruk per modellnøkkel. */
    var modelUsageProvider: () -> Map<String, Int> = { emptyMap() }
    /** Kalles når en modell velges. */
    var onModelSelected: (String) -> Unit = {}
    var onEndpointResolved: (String) -> Unit = {}
    /** Kalles med adresselisten bridgen rapporterte i ping. */
    var onHostsDiscovered: (List<String>) -> Unit = {}

    internal val lock = Any()
    internal val messages: MutableList<ChatMessage> = ArrayList()
    internal val streamText = HashMap<String, StringBuilder>()
    internal val streamThinking = HashMap<String, StringBuilder>()
    private val localUsers = ArrayDeque<String>()
    private var activeId = ""
    private var firstUserMessage = ""
    private var onRememberLast: (String, String) -> Unit = { _, _ -> }
    private val favoriteSessionIds: MutableSet<String> = LinkedHashSet()

    init {
        val saved = settings.context.getSharedPreferences("omp_favorites", Context.MODE_PRIVATE)
            .getString("fav_sessions", "") ?: ""
        if (saved.isNotBlank()) {
            // Stored as comma-separated ids. Blank pieces are dropped, and the LinkedHashSet
            // removes duplicates while keeping their order.
            favoriteSessionIds.addAll(saved.split(",").filter { it.isNotBlank() })
        }
        // Tømmer bufret strømtekst jevnlig.
        scope.launch {
            while (isActive) {
                // Buffered stream text is flushed about 22 times per second (1000 / 45).
                delay(45L)
                flush()
            }
        }
    }

    private var liveSignature = ""
    private var liveSessionFile = ""
    private var fallbackModelKey = ""

    /** Monotont versjonsnummer — økes når tilkoblingen byttes så eldre arbeid stoppes. */
    @Volatile
    private var epoch = 0

    /** Økes ved bytte av aktiv sesjon; sesjonsspesifikke stale-resultat stoppes av dette. */
    private var sessionOp = 0

    private fun bumpEpoch(): Int = synchronized(this) { ++epoch }
    private fun beginSessionOp(): Int = synchronized(this) { ++sessionOp }
    /**
     * Both the session operation and the connection epoch must still be current.
     */
    internal fun isSessionOpCurrent(op: Int, token: Int): Boolean = op == sessionOp && isCurrent(token)

    internal fun rememberLast(cwd: String, sessionFile: String) {
        settings.rememberLast(cwd, sessionFile)
        onRememberLast(cwd, sessionFile)
    }

    /**
     * Kobler til: finner en fungerende bridge-adresse, henter ping + helse, starter
     * hendelser, oppdaterer alt og gjenopptar siste sesjon.
     */
    fun connect() {
        // This returns before bumpEpoch(), so a connect already in flight is not superseded here.
        if (settings.baseUrl().isBlank() || settings.token().isNullOrBlank()) {
            _state.update { it.copy(connected = false, connecting = false) }
            return
        }
        // Every later step checks this token, so a newer connect() makes this job stop at its next
        // check instead of writing stale results.
        val token = bumpEpoch()
        // The previous job is cancelled as well, because its token alone only stops it at its next
        // check.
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
            // All candidates are probed one after another before any ping, so the wait before the
            // first ping grows with the number of candidates.
            val probes = attempts.map { EndpointResolver.probe(it, settings.token(), 1500) }
            probes.forEach { p -> Log.d(TAG, "connect: ${EndpointResolver.hostLabel(p.url)} -> ${if (p.ok) "OK" else p.reason}") }
            val prev = settings.baseUrl()
            var resolved: String? = null
            var ping: JsonObject? = null
            var health: JsonObject? = null
            var sawAuthRejection = false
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
                    // A 401 or 403 from any candidate is remembered, but it only matters if no
                    // later candidate succeeds.
                    if (e is BridgeException && (e.status == 401 || e.status == 403)) sawAuthRejection = true
                    Log.d(TAG, "connect: ${p.url} feilet: ${e.message}")
                    continue // svarte ikke eller feil token — prøv neste kandidat
                }
            }
            if (!isCurrent(token)) return@launch
            val res = resolved
            if (res == null) {
                val anyProbeOk = probes.any { it.ok }
                val details = probes.joinToString(" · ") { "${EndpointResolver.hostLabel(it.url)}: ${if (it.ok) "OK" else it.reason}" }
                // Token-avvisning betyr at koden er feil/utløpt → slett den, så koden kan skannes på nytt.
                if (sawAuthRejection) {
                    // This uses the same monitor as bumpEpoch(), so the token check and the
                    // settings write cannot interleave with a newer connect taking over.
                    synchronized(this@ChatRepository) { if (isCurrent(token)) settings.clearConnection() }
                    Log.d(TAG, "connect: token avvist - tømmer tilkobling")
                } else synchronized(this@ChatRepository) { if (isCurrent(token)) settings.updateBaseUrl(prev) }
                if (!isCurrent(token)) return@launch
                val msg = if (sawAuthRejection) "Tokenet ble avvist av bridgen. Skann QR-koden på nytt for å få et nytt token."
                else if (anyProbeOk) "Ingen adresse svarte med gyldig token ($details). Sjekk at PC-en er på, at Lumo Desk kjører, og at brannmuren tillater TCP 7777."
                else "Ingen adresse svarte ($details). Sjekk at PC-en er på, at Lumo Desk kjører, og at brannmuren tillater TCP 7777."
                Log.d(TAG, "connect feil: $msg")
                _state.update { it.copy(connected = false, connecting = false, error = msg) }
                return@launch
            }
            // Lagre adressen bare når bridgen har svart.
            val accepted = synchronized(this@ChatRepository) {
                // Returns false when a newer epoch started after the loop, so an outdated result
                // never overwrites the stored address.
                if (!isCurrent(token)) false else { settings.updateBaseUrl(res); true }
            }
            if (!accepted) return@launch
            // resolved is set only after both ping and health returned, so reaching this point
            // means both calls completed.
            val p = ping!!
            val h = health!!
            // Adressene bridgen rapporterte i ping.
            val hosts = p.get("hosts")?.takeIf { it.isJsonArray }
                ?.asJsonArray?.mapNotNull { runCatching { it.asString }.getOrNull() }.orEmpty()
            // Non-string entries are dropped, and an empty or missing list never calls the
            // callback.
            if (hosts.isNotEmpty()) onHostsDiscovered(hosts)
            if (!isCurrent(token)) return@launch
            _state.update {
                it.copy(connected = true, connecting = false, error = "",
                    healthy = true,
                    version = p.str("version"),
                    approvalMode = h.str("approvalMode"),
                    allowBash = h.get("allowBash")?.asBoolean ?: false)
            }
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

}

private const val TAG = "OmpChat"
