package com.lormenia.chat.data

import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChatRepository(
    private val client: BridgeClient,
    private val settings: SettingsStore,
) {
    // Captured by background work and checked with isCurrent() before it touches the state.
    @Volatile
    private var epoch = 0
    private var fallbackModel: ModelInfo? = null

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val _state = MutableStateFlow(RepoState())
    val state: StateFlow<RepoState> = _state

    var onModelSelected: (String) -> Unit = {}

    // Messages of the current conversation, guarded by lock.
    private val lock = Any()
    private val messages = mutableListOf<ChatMessage>()

    private val favoriteSessionIds = mutableSetOf<String>()

    /**
     * Blank file or name is ignored. The name is trimmed before it is sent and before it is shown.
     */
    fun rename(file: String, name: String) {
        if (file.isBlank() || name.isBlank()) return
        val t = epoch
        scope.launch {
            try {
                client.renameSession(file, name.trim())
                if (!isCurrent(t)) return@launch
                // Only the shown name changes, and only if the renamed session is still the open
                // one.
                _state.update { current ->
                    if (current.sessionFile == file)
                        current.copy(sessionName = name.trim())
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
     * The in-memory set changes at once. Persisting it runs in the background and writes the whole
     * set as one comma-joined string.
     */
    fun toggleFavorite(sessionId: String) {
        if (sessionId.isBlank()) return
        if (sessionId in favoriteSessionIds) favoriteSessionIds.remove(sessionId)
        else favoriteSessionIds.add(sessionId)
        scope.launch {
            settings.context.getSharedPreferences("omp_favorites", android.content.Context.MODE_PRIVATE)
                .edit().putString("fav_sessions", favoriteSessionIds.joinToString(",")).apply()
        }
    }

    fun archive(file: String, archived: Boolean) {
        val t = epoch
        scope.launch {
            try {
                client.archiveSession(file, archived)
                if (!isCurrent(t)) return@launch
                loadSessions(t)
                // Only archiving the open session clears it; unarchiving, or archiving another
                // session, leaves the open conversation as it is.
                if (archived && _state.value.sessionFile == file) {
                    _state.update {
                        it.copy(messages = emptyList(), sessionFile = "", sessionName = "")
                    }
                }
            } catch (e: Exception) {
                if (isCurrent(t))
                    pushNotice(e.message ?: "Kunne ikke arkivere", "error")
            }
        }
    }

    fun delete(file: String) {
        val t = epoch
        scope.launch {
            try {
                client.deleteSession(file)
                if (!isCurrent(t)) return@launch
                rememberLast(cwd = _state.value.cwd, sessionFile = "")
                if (_state.value.sessionFile == file) {
                    // The message list is cleared under lock together with the state, so both stay
                    // empty for the deleted session.
                    synchronized(lock) { messages.clear() }
                    _state.update {
                        it.copy(messages = emptyList(), chat = ChatState(), sessionFile = "", sessionName = "")
                    }
                }
                loadSessions(t)
            } catch (e: Exception) {
                if (isCurrent(t))
                    pushNotice(e.message ?: "Kunne ikke slette samtalen", "error")
            }
        }
    }

    /** Switches the model in the state right away, then confirms it with the bridge.
     * If that fails, tries the fallback model instead. */
    fun setModel(model: ModelInfo) {
        val cwd = resolvedCwd()
        if (!CwdPath.isUsable(cwd) || _state.value.readOnly) {
            pushNotice("Velg en gyldig prosjektmappe først", "warning"); return
        }
        val t = epoch
        settings.rememberModel(model.provider, model.id, model.name)
        // The model is set right away, before the bridge answers. The cwd is filled in only when
        // the state has none yet.
        _state.update { current ->
            current.copy(chat = current.chat.copy(model = model),
                cwd = current.cwd.ifBlank { cwd })
        }
        onModelSelected(model.key)
        resortModels()

        scope.launch {
            try {
                // A null reply means the bridge took the model as sent.
                val confirmed = client.setModel(cwd, model) ?: model
                if (!isCurrent(t)) return@launch
                settings.rememberModel(confirmed.provider, confirmed.id, confirmed.name)
                _state.update { it.copy(chat = it.chat.copy(model = confirmed)) }
                // The callback and resort run a second time only when the bridge confirmed a
                // different model than the one asked for.
                if (confirmed.key != model.key) {
                    onModelSelected(confirmed.key)
                    resortModels()
                }
            } catch (error: Exception) {
                if (!isCurrent(t)) return@launch
                // The fallbackModel field wins; otherwise the key is looked up among the loaded
                // models.
                val fallback = fallbackModel
                    ?: if (fallbackModelKey.isNotBlank())
                        _state.value.models.find { it.key == fallbackModelKey }
                    else null
                // Retrying the same model that just failed is skipped; the original error is
                // reported instead.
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
                    // The first error is reported, not the one from the fallback attempt.
                    pushNotice(error.message ?: "Kunne ikke bytte modell", "error")
                }
            }
        }
    }

    /**
     * Calls the bridge on the caller's thread. Returns false and pushes a notice on failure.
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
                // A blank token is left out of the body rather than sent empty.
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

    fun testGotify(): Boolean {
        return try {
            // True only when the reply's "ok" field is true.
            bool(client.callJson("POST", "/api/gotify/test", JsonObject(), 15L), "ok")
        } catch (e: Exception) {
            pushNotice(e.message ?: "Gotify-test feilet", "error")
            false
        }
    }

    /**
     * Returns enabled, server and the masked token. On failure it returns disabled and empty
     * values without a notice.
     */
    fun getGotifyConfig(): Triple<Boolean, String, String> {
        return try {
            val r = client.callJson("GET", "/api/gotify/config", null, 15L)
            Triple(bool(r, "enabled"), str(r, "server"), str(r, "tokenMasked"))
        } catch (_: Exception) {
            Triple(false, "", "")
        }
    }
}
