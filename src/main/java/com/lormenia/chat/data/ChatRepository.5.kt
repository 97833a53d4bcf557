package com.lormenia.chat.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChatRepository(private val client: BridgeClient, private val scope: CoroutineScope) {

    /**
     * Volatile because coroutines in scope read it.
     */
    @Volatile
    private var epoch: Int = 0

    private val _state = MutableStateFlow(RepoState())

    var modelUsageProvider: () -> Map<String, Int> = { emptyMap() }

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
    fun moveSessionToProject(session: SessionSummary, project: Project) {
        scope.launch {
            // The move changes both the session list and the project list, so both are reloaded.
            try { client.moveSessionToProject(session.file, project.id); loadSessions(); loadProjects() } catch (e: Throwable) { pushNotice(e.message ?: "Kunne ikke flytte samtale", "error") }
        }
    }

    /**
     * The token is captured when the call is made. Each check after an await drops the result once
     * the epoch has moved on, so a late reply can't overwrite newer state or raise a stale error
     * notice.
     */
    fun loadSessions(token: Int = epoch) {
        scope.launch {
            if (!isCurrent(token)) return@launch
            try {
                val sessions = client.sessions()
                if (!isCurrent(token)) return@launch
                // Archived sessions come from a second fetch that includes them, keeping only rows
                // marked archived.
                val archived = client.sessions(includeArchived = true).filter { it.archived }
                if (!isCurrent(token)) return@launch
                _state.update { it.copy(sessions = sessions, archivedSessions = archived) }
            } catch (e: Throwable) {
                if (isCurrent(token)) pushNotice(e.message ?: "Kunne ikke hente samtaler", "error")
            }
        }
    }

    // Mest brukte modeller først.
    private fun sortModelsByUsage(models: List<ModelInfo>, counts: Map<String, Int>): List<ModelInfo> =
        models.sortedWith(compareByDescending<ModelInfo> { counts[it.id] ?: 0 }.thenBy { it.name })

    fun loadModels(cwd: String = resolvedCwd(), token: Int = epoch) {
        // An unusable cwd returns before any request is made.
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
                        modelUsage = usage,
                    )
                }
            } catch (_: Throwable) {}
        }
    }

    /**
     * (Re)sorter gjeldende modeller etter bruksfrekvens (mest brukt øverst).
     */
    fun resortModels() {
        val usage = modelUsageProvider()
        val sorted = sortModelsByUsage(_state.value.models, usage)
        _state.update { it.copy(models = sorted, modelUsage = usage) }
    }

    /**
     * Åpne direkte via filreferanse — brukes når vi vet sesjonsfilen, men ikke (ennå) sesjonsraden.
     */
    fun openSessionByFile(file: String, silent: Boolean = false) {
        if (file.isBlank()) return
        val s = _state.value.sessions.find { it.file == file }
            ?: _state.value.archivedSessions.find { it.file == file }
        // A session in neither list gets a placeholder row. Its title is the last path segment
        // under either separator, so "a/b\c.jsonl" becomes "c.jsonl".
        openSession(s ?: SessionSummary(file, file, "", file.substringAfterLast('/').substringAfterLast('\\'), "", 0, 0, 0L, false), silent)
    }

}
