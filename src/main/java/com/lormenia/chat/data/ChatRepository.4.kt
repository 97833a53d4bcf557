package com.lormenia.chat.data

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChatRepository(
    private val settings: SettingsStore,
) {

    /**
     * Written and read from IO coroutines, so each launch sees the latest epoch when it checks its
     * token.
     */
    @Volatile
    private var epoch = 0

    private val client = BridgeClient()

    private val _state = MutableStateFlow(RepoState())
    val state: StateFlow<RepoState> = _state.asStateFlow()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * The token is captured once, so all three loads belong to the same epoch and stop together if
     * it moves on.
     */
    private fun refreshAll(token: Int = epoch) {
        scope.launch { if (isCurrent(token)) runCatching { loadProjects(token) } }
        scope.launch { if (isCurrent(token)) runCatching { loadSessions(token) } }
        scope.launch {
            if (!isCurrent(token)) return@launch
            // Modellene hentes bare når en brukbar mappe er funnet.
            val cwd = resolvedCwd()
            if (cwd.isNotBlank()) {
                // ifBlank keeps a cwd that was set while this coroutine ran, and only fills an
                // empty one.
                _state.update { state -> state.copy(cwd = state.cwd.ifBlank { cwd }) }
                runCatching { loadModels(cwd, token) }
            }
        }
    }

    /**
     * Order: live cwd, then the remembered folder, then the first existing usable project, then
     * any usable project, else "".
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

    internal suspend fun validateRememberedFolder(token: Int) {
        if (!isCurrent(token)) return
        val remembered = settings.state.value.lastCwd
        if (!CwdPath.isUsable(remembered)) return
        // A thrown error counts as a rejection the same as a null reply, so the remembered folder
        // is forgotten either way.
        val ok = try {
            client.validateFolder(remembered) != null
        } catch (e: Exception) {
            false
        }
        // Checked again after the suspending call, so a stale epoch cannot clear a folder chosen
        // since then.
        if (!isCurrent(token)) return
        if (!ok) {
            // Glem en huskemappe som bridgen ikke godtar.
            rememberLast("", settings.state.value.lastSession)
            _state.update { it.copy(cwd = "") }
        }
    }

    // Åpne forrige samtale igjen.
    private fun resumeLast(token: Int = epoch) {
        val s = settings.state.value
        Log.d("OmpChat", "resumeLast: lastSession='${s.lastSession}'")
        if (s.lastSession.isBlank()) return
        scope.launch {
            if (!isCurrent(token)) return@launch
            try {
                val all = client.sessions()
                if (!isCurrent(token)) return@launch
                Log.d("OmpChat", "resumeLast: fetched ${all.size} sessions")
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
        scope.launch {
            if (!isCurrent(token)) return@launch
            runCatching {
                val list = client.projectRegistry()
                // The list is re-checked after the fetch, so a stale epoch never overwrites newer
                // state.
                if (!isCurrent(token)) return@launch
                _state.update { state ->
                    val fallback = state.cwd.takeIf { CwdPath.isUsable(it) }
                        ?: settings.state.value.lastCwd.takeIf { CwdPath.isUsable(it) }
                        ?: list.firstOrNull { it.exists && CwdPath.isUsable(it.path) }?.path
                        ?: list.firstOrNull { CwdPath.isUsable(it.path) }?.path
                        ?: ""
                    state.copy(projects = list, cwd = fallback)
                }
                // Models are fetched only if none are loaded yet.
                if (_state.value.cwd.isNotBlank() && _state.value.models.isEmpty()) loadModels(_state.value.cwd, token)
            }.onFailure { if (isCurrent(token)) pushNotice(it.message ?: "Kunne ikke hente prosjekter", "error") }
        }
    }

    fun createProject(name: String, path: String? = null) {
        scope.launch {
            runCatching {
                // Bruk stien serveren svarer med; ellers den oppgitte.
                val response = client.createProject(name, path = path)
                val serverPath = response.obj("project")?.str("path")
                // A blank or missing server path falls back to the given path, and then to "".
                val created = serverPath?.ifBlank { path ?: "" }
                    ?: path
                    ?: ""
                if (CwdPath.isUsable(created)) {
                    _state.update { it.copy(cwd = created) }
                    rememberLast(created, _state.value.sessionFile)
                }
                loadProjects(); loadSessions()
            }.onFailure { pushNotice(it.message ?: "Kunne ikke opprette prosjekt", "error") }
        }
    }

}
