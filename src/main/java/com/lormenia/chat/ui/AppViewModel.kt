package com.lormenia.chat.ui

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lormenia.chat.OmpApp
import com.lormenia.chat.data.ChatRepository
import com.lormenia.chat.data.ConnectionState
import com.lormenia.chat.data.EndpointResolver
import com.lormenia.chat.data.PcProfile
import com.lormenia.chat.data.SettingsStore
import com.lormenia.chat.data.TerminalTab
import com.lormenia.chat.data.VoiceCallEngine
import com.lormenia.chat.data.VoiceCallState
import com.lormenia.chat.ui.components.Attachment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL

/**
 * View model for the app: PC profiles, voice call, attachments from the system
 * pickers, speech results and toasts. Protocol and bridge state lives in [ChatRepository].
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Throws ClassCastException if the manifest's application class is not OmpApp.
     */
    private val app = application as OmpApp

    val repository = app.repository
    val files = app.files
    val settings = app.settings
    val pcProfiles = app.pcProfiles
    val tasks = app.tasks
    val state = repository.state
    val settingsState = settings.state

    private val _pcProfiles = MutableStateFlow<List<PcProfile>>(pcProfiles.load())
    val pcProfileList = _pcProfiles.asStateFlow()
    private val _activePcId = MutableStateFlow(pcProfiles.activeId())
    val activePcId = _activePcId.asStateFlow()
    // Favorittsesjoner for aktiv maskin, speilet fra profilen.
    private val _favoriteSessions = MutableStateFlow<Set<String>>(emptySet())
    val favoriteSessions = _favoriteSessions.asStateFlow()

    internal val _pcStatus = MutableStateFlow<Map<String, String>>(emptyMap())
    val pcStatus = _pcStatus.asStateFlow()  // pcId → statustekst

    val voice = VoiceCallEngine(application, settings, repository)
    val voiceState: StateFlow<VoiceCallState> = voice.state

    private val _attachments = MutableStateFlow<List<Attachment>>(emptyList())
    val attachments: StateFlow<List<Attachment>> = _attachments.asStateFlow()

    private val _speech = MutableStateFlow<String?>(null)
    val speech: StateFlow<String?> = _speech.asStateFlow()

    internal val _toast = MutableStateFlow<String?>(null)
    val toast: StateFlow<String?> = _toast.asStateFlow()

    private val _modelsLoading = MutableStateFlow(false)
    val modelsLoading: StateFlow<Boolean> = _modelsLoading.asStateFlow()

    init {
        // Migrate from single-bridge storage to the multi-PC list on first launch.
        if (pcProfiles.load().isEmpty() && settings.baseUrl().isNotBlank()) {
            val profile = PcProfile(
                name = "Min PC",
                baseUrl = settings.baseUrl(),
                token = settings.token().orEmpty(),
                lastCwd = settings.state.value.lastCwd,
                lastSession = settings.state.value.lastSession,
            )
            // The migrated profile already carries the global cwd and session, so the seeding step
            // below finds nothing to copy for it.
            pcProfiles.save(listOf(profile))
            pcProfiles.setActiveId(profile.id)
            _pcProfiles.value = listOf(profile)
            _activePcId.value = profile.id
        }

        // Flytt den globale posisjonen (cwd, sesjon) inn i den aktive profilen hvis den mangler en.
        seedActiveProfilePosition()

        // Last favoritter for allerede aktiv maskin.
        refreshFavorites()
        // Connects only when both a base URL and a token are stored. A null token means there are
        // no credentials; a blank one does not stop the attempt.
        if (settings.baseUrl().isNotBlank() && settings.token() != null) repository.connect()
        // Remember where the user was working, per PC, so "last" can resume there.
        repository.onRememberLast = { cwd, session ->
            savePositionToActive(cwd, session)
        }
        // Per-PC bruksteller for modell-ordning, alltid lest fra aktiv maskin.
        repository.modelUsageProvider = { activePc()?.modelUsageCounts ?: emptyMap() }
        // The usage provider reads counts from the in-memory profile list, so whoever writes
        // counts must update that list before asking the repository to re-sort.
        repository.onModelSelected = { key -> recordModelUsage(key) }
        // Deliver task events to the task store, scoped to the active PC ("default" if none).
        repository.taskListener = { e -> tasks.handle(pcProfiles.activeId().ifBlank { "default" }, e) }
        // IP-roaming: gi resolveren de kjente endepunktene for aktiv maskin, og flytt
        // adressen som svarte først.
        repository.candidatesProvider = { activePc()?.candidateUrls().orEmpty() }
        // A resolved endpoint is promoted on whichever PC is active when the callback fires.
        repository.onEndpointResolved = { url -> promoteEndpoint(url) }
        // Legg oppdagede adresser til på aktiv maskin, slik at den har flere adresser
        // å prøve når LAN-IP-en endrer seg.
        repository.onHostsDiscovered = { hosts -> mergePcEndpoints(_activePcId.value, hosts) }
        // This collector only ever marks a PC "connected"; "offline" and the wake texts are written
        // elsewhere, so a dropped connection leaves the last status in place.
        viewModelScope.launch {
            state.collect { st ->
                val id = _activePcId.value
                // A blank active id means no PC is selected, and then no status is recorded.
                if (id.isNotBlank() && st.connection == ConnectionState.CONNECTED) {
                    // Adding a pair to the map replaces only this PC's entry and keeps the others.
                    _pcStatus.value = _pcStatus.value + (id to "connected")
                }
            }
        }

        // Koble til på nytt hvis bridgen fortsatt er frakoblet etter oppstart.
        viewModelScope.launch {
            // This is a second attempt under the same credential rule, skipped if the earlier
            // connect already moved the state off DISCONNECTED.
            if (settings.baseUrl().isNotBlank() && settings.token() != null &&
                state.value.connection == ConnectionState.DISCONNECTED
            ) repository.connect()
        }

    }

    /** Terminal-faner. */
    private val _terminalTabs = MutableStateFlow(listOf<TerminalTab>(TerminalTab(title = "Terminal 1")))
    val terminalTabs: StateFlow<List<TerminalTab>> = _terminalTabs.asStateFlow()
    private val _activeTerminalTab = MutableStateFlow(0)
    val activeTerminalTab: StateFlow<Int> = _activeTerminalTab.asStateFlow()

    /**
     * Kopier den globale (cwd, sesjon)-posisjonen til den aktive maskinen hvis den
     * ikke har en egen og tilkoblingsadressen hører til den. Kjøres ved oppstart.
     */
    private fun seedActiveProfilePosition() {
        val id = pcProfiles.activeId()
        if (id.isBlank()) return
        val profiles = pcProfiles.load().toMutableList()
        val i = profiles.indexOfFirst { it.id == id }
        if (i < 0) return
        val profile = profiles[i]
        // Only migrate once
        if (profile.lastCwd.isBlank() && profile.lastSession.isBlank()) {
            // This runs only while the profile has neither a cwd nor a session, so a position
            // stored per PC is never overwritten.
            val st = settings.state.value
            if (st.lastCwd.isBlank() && st.lastSession.isBlank()) return
            // Only migrate if the current connection URL belongs to this profile
            val normalized = SettingsStore.normalizeBaseUrl(settings.baseUrl())
            if (normalized.isBlank()) return
            // This guard stops the global position of one machine being copied onto another
            // profile that merely happens to be active.
            if (normalized !in profile.candidateUrls()) return
            profiles[i] = profile.copy(lastCwd = st.lastCwd, lastSession = st.lastSession)
            pcProfiles.save(profiles)
            _pcProfiles.value = profiles
        }
    }

    /** Persist the user's current position (cwd + sesjon) onto the active PC profile. */
    private fun savePositionToActive(cwd: String, session: String) {
        savePositionTo(pcProfiles.activeId(), cwd, session)
    }

    /**
     * Skriv posisjonen (cwd, sesjon) til profilen med gitt id, hvis den er endret.
     */
    private fun savePositionTo(id: String, cwd: String, session: String) {
        if (id.isBlank()) return
        val profiles = pcProfiles.load().toMutableList()
        val i = profiles.indexOfFirst { it.id == id }
        if (i < 0) return
        val profile = profiles[i]
        // An unchanged position causes no disk write, which matters because the remember callback
        // can fire often.
        if (profile.lastCwd == cwd && profile.lastSession == session) return
        profiles[i] = profile.copy(lastCwd = cwd, lastSession = session)
        pcProfiles.save(profiles)
        _pcProfiles.value = profiles
    }

    /**
     * Koble til en maskin ved å oppgi serveradresse (med token) og navn.
     * Finner en eksisterende profil for den adressen, ellers oppretter den en ny,
     * og bytter til den.
     * Returnerer en feilmelding, eller null ved suksess.
     */
    fun pair(raw: String, tokenOverride: String? = null, name: String? = null): String? {
        val trimmed = raw.trim()
        if (trimmed.isBlank()) return copy("Mangler serveradresse", "Missing server address")
        // A non-blank override wins. Otherwise the token is parsed out of the pasted address
        // itself.
        val token = tokenOverride?.trim().takeUnless { it.isNullOrBlank() } ?: SettingsStore.tokenFrom(trimmed).orEmpty()
        val baseUrl = SettingsStore.normalizeBaseUrl(trimmed)
        if (baseUrl.isBlank()) return copy("Mangler serveradresse", "Missing server address")
        if (token.isBlank()) return copy("Mangler tilgangstoken", "Missing access token")

        val profiles = pcProfiles.load()
        val existing = profiles.firstOrNull {
            // An address counts as known if it matches the primary URL, the LAN or Tailscale URL,
            // or any learned endpoint. Re-pairing a known address only replaces its token and
            // keeps its name and primary URL.
            SettingsStore.normalizeBaseUrl(it.baseUrl) == baseUrl ||
                it.lanUrl == baseUrl || it.tailscaleUrl == baseUrl ||
                it.endpoints.any { e -> SettingsStore.normalizeBaseUrl(e) == baseUrl }
        }
        // New profiles are named "PC n", with n one past the current count, so three stored PCs
        // make the new one "PC 4".
        val profile = existing?.copy(token = token)
            ?: PcProfile(name = name?.takeIf { it.isNotBlank() } ?: "PC ${profiles.size + 1}", baseUrl = baseUrl, token = token, autoConnect = true)

        // This saves before switching, because switchPc looks the profile up from storage and
        // returns silently if it is not there.
        savePcProfile(profile)
        switchPc(profile.id)

        // Auto-fetch MAC address for Wake-on-LAN from the bridge's network interfaces.
        // Best-effort: failure just leaves mac blank.
        viewModelScope.launch {
            // The bridge is queried after the switch. Any exception leaves mac blank and does not
            // affect the result returned by pair.
            try {
                val interfaces = repository.bridge.networkInterfaces()
                val primary = interfaces.find { it.wolCapable } ?: interfaces.firstOrNull()
                if (primary != null && primary.mac.isNotBlank()) {
                    pcProfiles.load().firstOrNull { it.id == profile.id }
                        ?.let { savePcProfile(it.copy(mac = primary.mac)) }
                }
            } catch (_: Exception) { }
        }
        return null
    }

    /**
     * Any language other than "en" gets the Norwegian text.
     */
    private fun copy(nb: String, en: String) =
        if (settings.state.value.language == "en") en else nb

    fun disconnect() {
        // The position must be saved before rememberLast("", "") wipes the global cwd and session
        // below. The active PC id is kept, unlike in disconnectPc.
        savePositionToActive(settings.state.value.lastCwd, settings.state.value.lastSession)
        repository.disconnect()
        // Slipp tilkoblingen, men ikke profilene, så maskinene kan brukes igjen.
        settings.clearConnection()
        settings.rememberLast("", "")
    }

    fun onAppForeground() = repository.onAppForeground()
    fun onAppBackground() = repository.onAppBackground()
    fun testConnection() { viewModelScope.launch { _toast.value = repository.testConnection() } }
    fun diagnostics(onResult: (String) -> Unit) {
        viewModelScope.launch {
            val r = repository.diagnostics()
            val text = if (r == null) copy("Kunne ikke hente logg fra bridgen.", "Could not load the bridge log.") else buildString {
                append("bridge: ${r.get("version")?.asString ?: "?"}\n")
                append("node: ${r.get("node")?.asString ?: "?"}\n")
                append("platform: ${r.get("platform")?.asString ?: "?"}\n")
                append("approval: ${r.get("approvalMode")?.asString ?: "?"}\n")
                append("sessions: ${r.get("sessionsRoot")?.asString ?: "?"}\n\n")
                r.getAsJsonArray("log")?.forEach { append(it.asString).append('\n') }
            }
            onResult(text)
        }
    }

    // region attachments
    /** Legg til et vedlegg. Returnerer null ved suksess, ellers en feilmelding. */
    fun addAttachment(attachment: Attachment): String? {
        val current = _attachments.value
        // The limit is six items. The seventh is refused with a message and the list stays
        // unchanged.
        if (current.size >= 6) return "Maks 6 vedlegg"
        // Same name and same encoded length count as a duplicate. It is dropped silently and
        // reported as success.
        if (current.any { it.name == attachment.name && it.base64.length == attachment.base64.length }) return null
        _attachments.value = current + attachment
        return null
    }

    fun removeAttachment(index: Int) {
        // An out-of-range index leaves the list unchanged.
        _attachments.value = _attachments.value.filterIndexed { i, _ -> i != index }
    }

    fun clearAttachments() { _attachments.value = emptyList() }

    fun setSpeech(text: String) {
        _speech.value = text
    }

    fun consumeSpeech() {
        _speech.value = null
    }

    fun toast(text: String) {
        _toast.value = text
    }

    fun clearError() {
        repository.clearError()
    }

    fun consumeToast() {
        _toast.value = null
    }

    /** Ber om modellisten på nytt og viser lasting i 1,2 sekunder. */
    fun reloadModels() {
        _modelsLoading.value = true
        repository.loadModels()
        viewModelScope.launch {
            // The flag clears after a fixed 1.2 s whether or not models have arrived. With
            // overlapping calls, the earliest timer clears it.
            delay(1200)
            _modelsLoading.value = false
        }
    }

    fun loadVoiceEngines() { repository.loadVoiceEngines() }
    fun setApprovalMode(mode: String) { repository.setApprovalMode(mode) }
    fun setSttEngine(engineId: String) { repository.setSttEngine(engineId) }
    fun setTtsEngine(engineId: String) { repository.setTtsEngine(engineId) }
    fun setTtsVoice(engineId: String, voiceId: String) { repository.setTtsVoice(engineId, voiceId) }
    fun installVoiceEngine(kind: String, engineId: String) { repository.installVoiceEngine(kind, engineId) }
    fun clearTerminal() { repository.clearTerminal() }

    // region voice call
    fun startVoiceCall() {
        viewModelScope.launch {
            // A voice call needs a session; without one only the toast is shown. Hands-free mode
            // is read once, when the call starts.
            val ready = repository.ensureSession()
            if (!ready) {
                _toast.value = copy("Velg en prosjektmappe først", "Choose a project folder first")
                return@launch
            }
            voice.start(settings.state.value.voiceHandsFree)
        }
    }

    fun stopVoiceCall() { voice.stop() }

    fun setVoiceHandsFree(enabled: Boolean) = voice.setHandsFree(enabled)

    fun setVoiceMuted(muted: Boolean) = voice.setMuted(muted)

    fun interruptVoiceTurn() = voice.interruptTurn()

    // endregion
    // PC profiles
    fun refreshPcProfiles() {
        _pcProfiles.value = pcProfiles.load()
        _activePcId.value = pcProfiles.activeId()
    }

    fun activePc(): PcProfile? = _pcProfiles.value.firstOrNull { it.id == _activePcId.value }

    /** Tell opp bruk av en modell på aktiv maskin og sorter modellene på nytt. */
    private fun recordModelUsage(key: String) {
        if (key.isBlank()) return
        val id = pcProfiles.activeId()
        if (id.isBlank()) return
        val profiles = pcProfiles.load().toMutableList()
        val i = profiles.indexOfFirst { it.id == id }
        if (i < 0) return
        val profile = profiles[i]
        val counts = profile.modelUsageCounts.toMutableMap()
        // A missing key counts as 0, so counts {"a": 2} become {"a": 3} on selecting "a", and a
        // new key "b" starts at 1.
        counts[key] = (counts[key] ?: 0) + 1
        profiles[i] = profile.copy(modelUsageCounts = counts)
        pcProfiles.save(profiles)
        _pcProfiles.value = profiles
        // This runs after the list is published so the usage provider sees the new count.
        repository.resortModels()
    }

    /** Om en sesjon er favorittmerket på aktiv maskin (for stjerna i listen). */
    fun isFavorite(sessionFile: String): Boolean = sessionFile in _favoriteSessions.value

    /** Toggle favoritt på en sesjon for aktiv maskin, med optimistisk oppdatering. */
    fun toggleFavorite(sessionFile: String) {
        if (sessionFile.isBlank()) return
        val id = pcProfiles.activeId()
        if (id.isBlank()) return
        // Oppdater visningen først, deretter lagre på profilen.
        _favoriteSessions.value = if (sessionFile in _favoriteSessions.value)
            _favoriteSessions.value - sessionFile else _favoriteSessions.value + sessionFile
        // If the profile is gone, the displayed favorites have already changed but nothing is
        // persisted.
        val profiles = pcProfiles.load().toMutableList()
        val i = profiles.indexOfFirst { it.id == id }
        if (i < 0) return
        profiles[i] = profiles[i].copy(favoriteSessions = _favoriteSessions.value.toList())
        pcProfiles.save(profiles)
        _pcProfiles.value = profiles
    }

    /** Hent favorittlisten for aktiv maskin fra profilen (ved bytte/oppstart). */
    private fun refreshFavorites() {
        _favoriteSessions.value = activePc()?.favoriteSessions?.toSet().orEmpty()
    }

    /**
     * Gjør endepunktet som svarte til maskinens hovedadresse, og flytt de andre
     * adressene til endepunktlisten. Bare kjente kandidatadresser godtas.
     */
    fun promoteEndpoint(url: String, pcId: String = _activePcId.value) {
        val norm = SettingsStore.normalizeBaseUrl(url)
        if (norm.isBlank() || pcId.isBlank()) return
        val profiles = pcProfiles.load().toMutableList()
        val i = profiles.indexOfFirst { it.id == pcId }
        if (i < 0) return
        val p = profiles[i]
        if (norm !in p.candidateUrls()) return // skal alltid være et kjent endepunkt
        // The live connection URL is updated even when the endpoint is already primary; only the
        // profile rewrite below is skipped.
        if (pcId == _activePcId.value) settings.updateBaseUrl(norm)

        if (SettingsStore.normalizeBaseUrl(p.baseUrl) == norm) return
        // Sett endepunktet først; det som var det forrige neste i prioriteringsrekka.
        val others = (p.endpoints + p.baseUrl).map(SettingsStore::normalizeBaseUrl)
            .filter { it.isNotBlank() && it != norm }.distinct()
        // Example: with baseUrl A and endpoints [B, C], promoting C gives baseUrl C and endpoints
        // [B, A]. The old primary goes last and duplicates and blanks are dropped.
        profiles[i] = p.copy(baseUrl = norm, endpoints = others)
        pcProfiles.save(profiles)
        _pcProfiles.value = profiles
        Log.d("OmpChat", "pc: ${p.name} bruker nå ${EndpointResolver.hostLabel(norm)}")
    }

    /**
     * Legg nyoppdagede adresser til en bestemt maskin uten å røre den aktive
     * tilkoblingen. Skriver bare når noe er nytt.
     */
    fun mergePcEndpoints(id: String, hosts: List<String>) {
        if (id.isBlank() || hosts.isEmpty()) return
        val profiles = pcProfiles.load().toMutableList()
        val i = profiles.indexOfFirst { it.id == id }
        if (i < 0) return
        val merged = EndpointResolver.mergeHosts(profiles[i], hosts)
        // Equality relies on mergeHosts returning an equal profile when every host is already
        // known.
        if (merged == profiles[i]) return // ingenting nytt, ikke skriv til disk
        profiles[i] = merged
        pcProfiles.save(profiles)
        _pcProfiles.value = profiles
        Log.d("OmpChat", "pc: lærte ${merged.endpoints.size} ekstra adresse(r)")
    }

    fun savePcProfile(profile: PcProfile) {
        val profiles = pcProfiles.load().toMutableList()
        val i = profiles.indexOfFirst { it.id == profile.id }
        // This is an upsert by id: it replaces in place and keeps its list position, or appends if
        // the id is new.
        if (i >= 0) profiles[i] = profile else profiles.add(profile)
        pcProfiles.save(profiles)
        // The first profile saved with no active PC becomes active, but no connection is made
        // here.
        if (pcProfiles.activeId().isBlank()) pcProfiles.setActiveId(profile.id)
        refreshPcProfiles()
    }

    fun deletePcProfile(id: String) {
        val remaining = pcProfiles.load().filterNot { it.id == id }
        pcProfiles.save(remaining)
        // Deleting the active PC hands the active id to the first remaining profile (blank if
        // none) without switching the connection to it.
        if (pcProfiles.activeId() == id) pcProfiles.setActiveId(remaining.firstOrNull()?.id.orEmpty())
        refreshPcProfiles()
        refreshFavorites()
    }

    /** Koble fra denne PC, mens den forblir lagret. */
    fun disconnectPc(id: String = pcProfiles.activeId()) {
        if (id.isBlank()) return
        // Hvis du kobler fra aktiv maskin, husk hvor du sto før du slipper økten.
        if (id == pcProfiles.activeId()) {
            // The position is saved before rememberLast clears it. A non-active id skips this but
            // still clears the active PC and the connection.
            savePositionTo(id, settings.state.value.lastCwd, settings.state.value.lastSession)
        }
        // The global active id is cleared, not just the connection, so the PC stays stored but
        // unselected.
        pcProfiles.setActiveId("")
        repository.disconnect()
        // Slipp gjeldende tilkobling, men ikke profilene, så maskinene kan brukes igjen.
        settings.clearConnection()
        settings.rememberLast("", "")
        _activePcId.value = ""
        refreshPcProfiles()
        // Fjern favorittene for den frakoblede maskinen.
        _favoriteSessions.value = emptySet()
        _pcStatus.value = _pcStatus.value + (id to "offline")
    }

    // Koble til/bytt til en PC-profil ved å flytte standardadressen og tokenen.
    fun switchPc(id: String) {
        val profile = pcProfiles.load().firstOrNull { it.id == id } ?: return
        // Lagre posisjonen på maskinen vi forlater.
        val previousActive = pcProfiles.activeId()
        if (previousActive.isNotBlank() && previousActive != id) {
            savePositionTo(previousActive, settings.state.value.lastCwd, settings.state.value.lastSession)
        }
        // The old connection must drop before the new URL and token are stored, so the next
        // connect uses only the new credentials.
        repository.disconnect()
        pcProfiles.setActiveId(id)
        settings.saveConnection(profile.baseUrl, profile.token)
        repository.fallbackModelKey = profile.fallbackModel
        // This loads the new PC's own cwd and session into the global position that the repository
        // resumes from.
        settings.rememberLast(profile.lastCwd, profile.lastSession)
        _activePcId.value = id
        refreshPcProfiles()
        // Last favorittene for den nyvalgte maskinen med en gang.
        refreshFavorites()
        if (profile.autoConnect) repository.connect()
    }

    /**
     * Vekk en frakoblet PC, via docker når profilen er satt opp for det, ellers med
     * Wake-on-LAN. onResult får om vekkingen ble sendt.
     */
    fun wakePc(profile: PcProfile, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            val id = profile.id
            val name = profile.name

            // A profile set up for the docker/relay wake service never uses Wake-on-LAN or the MAC.
            if (profile.useDockerWol) {
                _pcStatus.value = _pcStatus.value + (id to "Vekker via docker…")
                val ok = wakeViaDocker(profile)
                if (ok) _pcStatus.value = _pcStatus.value + (id to "Start $name…")
                else _pcStatus.value = _pcStatus.value + (id to "Docker wake: HTTP-feil")
                onResult(ok)
                return@launch
            }

            var target = profile
            // Hent MAC-adressen fra bridgen hvis profilen mangler den.
            if (profile.mac.isBlank()) {
                _pcStatus.value = _pcStatus.value + (id to "Henter MAC…")
                try {
                    val interfaces = repository.bridge.networkInterfaces()
                    val primary = interfaces.find { it.wolCapable }
                        ?: interfaces.firstOrNull()
                    // A blank MAC and an all-zero MAC are both rejected. A usable one is stored so
                    // later wakes skip this lookup.
                    if (primary != null && id == _activePcId.value && primary.mac.isNotBlank() && primary.mac != "00:00:00:00:00:00") {
                        target = profile.copy(mac = primary.mac)
                        savePcProfile(target)
                    } else {
                        _pcStatus.value = _pcStatus.value + (id to "Fann ikke MAC")
                        onResult(false)
                        return@launch
                    }
                } catch (e: Exception) {
                    _pcStatus.value = _pcStatus.value + (id to "MAC-feil: ${e.message}")
                    onResult(false)
                    return@launch
                }
            }

            // Send faktisk WoL-pakke til verten
            val sent = repository.sendWakeOnLan(target)
            if (sent) {
                _pcStatus.value = _pcStatus.value + (id to "Start $name… (venter på maskina)")
                // Pakken er sendt; maskinen svarer når den har startet.
                onResult(true)
            } else {
                _pcStatus.value = _pcStatus.value + (id to "Vekk feilet")
                onResult(false)
            }
        }
    }

    /**
     * Slå av en PC via bridgen. onResult kalles med (suksess, melding).
     */
    fun powerOffPc(profile: PcProfile, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            val (success, message) = withContext(Dispatchers.IO) {
                try {
                    // This uses the stored primary URL directly, not the candidate list.
                    val connection = URL("${profile.baseUrl.trimEnd('/')}/api/power/off").openConnection() as HttpURLConnection
                    connection.requestMethod = "POST"
                    connection.setRequestProperty("Authorization", "Bearer ${profile.token}")
                    connection.connectTimeout = 5000
                    connection.readTimeout = 10000
                    try {
                        val ok = connection.responseCode == 200
                        ok to if (ok) "Stoppet" else "Nedstenging feilet"
                    } finally {
                        connection.disconnect()
                    }
                } catch (e: Exception) {
                    false to (e.message ?: "Nedstenging feilet")
                }
            }
            onResult(success, message)
        }
    }

    /**
     * Kobler til [pc] på [url], adressen som svarte, når en bridge svarer der: flytter adressen
     * først i profilen og bytter til maskinen. Returnerer false når ingen bridge svarer.
     */
    suspend fun connectPc(pc: PcProfile, url: String): Boolean {
        val bridge = withContext(Dispatchers.IO) {
            runCatching {
                val conn = java.net.URL(SettingsStore.normalizeBaseUrl(url) + "/api/health").openConnection() as java.net.HttpURLConnection
                conn.connectTimeout = 3000
                conn.readTimeout = 3000
                conn.setRequestProperty("Authorization", "Bearer ${pc.token}")
                try {
                    conn.responseCode == 200
                } finally {
                    conn.disconnect()
                }
            }.getOrDefault(false)
        }
        if (!bridge) return false
        promoteEndpoint(url, pc.id)
        switchPc(pc.id)
        repository.connect()
        return true
    }

    /** Sett statusteksten for en maskin. */
    fun updatePcStatus(id: String, status: String) {
        _pcStatus.value = _pcStatus.value + (id to status)
    }

    /** Terminal-faner (lokal state). */
    fun setTerminalTabs(tabs: List<TerminalTab>) { _terminalTabs.value = tabs }
    fun setActiveTerminalTab(idx: Int) { _activeTerminalTab.value = idx }

    /** Test Gotify connection */
    fun testGotify(): Boolean {
        return repository.testGotify()
    }

    /** Save Gotify config locally and push it to every PC's bridge. */
    fun saveGotifyConfig(enabled: Boolean, server: String, token: String) {
        settings.setGotifyEnabled(enabled)
        settings.setGotifyServer(server)
        if (token.isNotBlank()) settings.setGotifyToken(token)
        // A blank token keeps the stored one, and the token field is left out of the payload if
        // none is stored at all.
        val effectiveToken = if (token.isNotBlank()) token else settings.state.value.gotifyToken

        val eventFlags = mapOf(
            "task_done" to true,
            "task_failed" to true,
            "approval" to true,
            "agent_waiting" to true,
            "build" to true,
            "omp_error" to true,
            "bridge_disconnect" to true,
        )

        viewModelScope.launch {
            // Network calls must not run on the main thread.
            withContext(Dispatchers.IO) {
                // Every stored profile is pushed, not just the active one. Failures are swallowed
                // per PC so one unreachable bridge does not stop the rest.
                val profiles = pcProfiles.load()
                for (p in profiles) {
                    try {
                        val url = "${p.baseUrl.trimEnd('/')}/api/gotify/config"
                        val conn = java.net.URL(url).openConnection() as java.net.HttpURLConnection
                        conn.requestMethod = "POST"
                        conn.connectTimeout = 5000
                        conn.readTimeout = 10000
                        conn.setRequestProperty("Authorization", "Bearer ${p.token}")
                        conn.setRequestProperty("Content-Type", "application/json")
                        conn.doOutput = true

                        val json = org.json.JSONObject().apply {
                            put("enabled", enabled)
                            put("server", server)
                            if (effectiveToken.isNotBlank()) put("token", effectiveToken)
                            put("events", org.json.JSONObject(eventFlags))
                        }
                        conn.outputStream.use { it.write(json.toString().toByteArray()) }
                        // Reading the response completes the request; a non-2xx status throws here
                        // and is swallowed like a network error.
                        conn.inputStream.close()
                    } catch (_: Exception) {}
                }
            }

            // The repository is updated only after every PC has been tried, whether or not the
            // pushes succeeded.
            repository.saveGotifyConfig(enabled, server, effectiveToken, eventFlags)
        }
    }
    // endregion

    override fun onCleared() {
        // The voice engine is stopped before the view model's scope is cancelled.
        voice.stop()
        super.onCleared()
    }
}
