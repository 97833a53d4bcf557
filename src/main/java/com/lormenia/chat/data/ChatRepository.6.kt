package com.lormenia.chat.data

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Excerpt: this file shows part of the class ChatRepository. This part opens, creates and
// switches chat sessions, and re-applies the remembered model. Members used here and declared
// elsewhere in the class:
// private fun beginSessionOp(): Int
// fun isSessionOpCurrent(op: Int, token: Int): Boolean
// fun rememberLast(cwd: String, sessionFile: String)
// private fun resolvedCwd(): String
// fun loadSessions(token: Int)
// fun loadModels(cwd: String, token: Int)
// fun pushNotice(text: String, level: String)
// fun isCurrent(token: Int): Boolean
class ChatRepository(private val ctx: Context, private val scope: CoroutineScope) {
    private val settings = SettingsStore(ctx)
    internal val client = BridgeClient()

    internal val lock = Any()
    internal val messages = mutableListOf<ChatMessage>()
    internal val streamText = HashMap<String, StringBuilder>()
    internal val streamThinking = HashMap<String, StringBuilder>()
    internal var dirty = false
    private var autoTitleSession = false
    private var firstUserMessage = ""
    private val _state = MutableStateFlow(RepoState())
    val state: StateFlow<RepoState> = _state

    // Generation token; async replies that belong to an older generation are ignored.
    @Volatile
    private var epoch = 0

    /**
     * The generation token is read before beginSessionOp(), so the launched open is dropped if
     * either the generation or the session op changes before it finishes.
     */
    fun openSession(session: SessionSummary, silent: Boolean = false) {
        val token = epoch
        val op = beginSessionOp()
        scope.launch { runOpenSession(session, silent, op, token) }
    }

    /**
     * A blank cwd falls back to resolvedCwd() inside the coroutine.
     */
    fun newChat(cwd: String, title: String = "") {
        val token = epoch
        val op = beginSessionOp()
        scope.launch { openNewChat(cwd.ifBlank { resolvedCwd() }, title, token, op) }
    }

    suspend fun ensureSession(): Boolean {
        val current = _state.value
        if (current.readOnly) { pushNotice("Denne samtalen er skrivebeskyttet. Start en ny samtale i en gyldig mappe.", "warning"); return false }
        // An existing session is reused only while its cwd is still usable. Otherwise a fresh chat
        // is created in that folder.
        if (current.sessionFile.isNotBlank() && CwdPath.isUsable(current.cwd)) return true
        return openNewChat(current.cwd.ifBlank { resolvedCwd() })
    }

    /**
     * The defaults read the epoch and call beginSessionOp() at call time, so a call from
     * ensureSession() supersedes any session op already in flight.
     */
    private suspend fun openNewChat(cwd: String, title: String = "", token: Int = epoch, op: Int = beginSessionOp()): Boolean {
        if (!CwdPath.isUsable(cwd)) { pushNotice("Velg en prosjektmappe først", "warning"); return false }
        if (!isSessionOpCurrent(op, token)) return false
        // Auto-titling is enabled only when no title is given.
        autoTitleSession = title.isBlank()
        firstUserMessage = ""
        _state.update { it.copy(error = "", busy = true) }
        try {
            val created = client.newSession(cwd)
            // Rechecked after the network call, so a newer op or generation discards this reply
            // before any state is touched.
            if (!isSessionOpCurrent(op, token)) return false
            // The server-reported cwd wins only if usable. Otherwise the requested cwd is kept.
            val validCreatedCwd = created.cwd.takeIf { CwdPath.isUsable(it) }
            val nextCwd = validCreatedCwd ?: cwd
            val chat = created.state
            val file = created.session?.file ?: chat.sessionFile
            // Buffers are cleared under the same lock as other message access, and dirty marks the
            // list as changed.
            synchronized(lock) { messages.clear(); streamText.clear(); streamThinking.clear(); dirty = true }
            _state.update { it.copy(
                chat = chat,
                cwd = nextCwd,
                sessionFile = file,
                title = title,
                sessions = emptyList(),
                archivedSessions = emptyList(),
                busy = false,
                input = "",
                draft = "",
                readOnly = false,
                loading = false,
                activeTool = null
            ) }
            rememberLast(nextCwd, file)
            val language = settings.state.value.language
            val defaultTitle = if (language == "en") "New chat" else "Ny samtale"
            // A blank title is sent to the server as the localized default, while local state
            // keeps the blank title.
            if (file.isNotBlank()) client.renameSession(file, title.ifBlank { defaultTitle })
            if (!isSessionOpCurrent(op, token)) return false
            applyRememberedModel(nextCwd, token)
            loadModels(nextCwd, token)
            loadSessions(token)
            return true
        } catch (e: Exception) {
            // A failure from a superseded op is swallowed without a notice.
            if (!isSessionOpCurrent(op, token)) return false
            val text = e.message ?: "Kunne ikke starte en ny samtale"
            _state.update { it.copy(error = text, busy = false) }
            pushNotice(text, "error"); return false
        }
    }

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
            // The op from this call is passed on, so openNewChat does not begin a second op.
            openNewChat(folder.path, token = token, op = op)
        }
    }

    /**
     * No op is begun here, because openSession() begins its own.
     */
    fun openActiveBridgeSession() {
        val token = epoch
        scope.launch {
            if (!isCurrent(token)) return@launch
            try {
                val active = client.activeSession()
                if (!isCurrent(token)) return@launch
                if (active == null) { pushNotice("Ingen aktiv Bridge-samtale", "warning"); return@launch }
                // Looks in live sessions, then archived ones, and only then builds a minimal
                // summary from the bridge reply.
                val summary = _state.value.sessions.find { it.file == active.sessionFile }
                    ?: _state.value.archivedSessions.find { it.file == active.sessionFile }
                    ?: SessionSummary(active.sessionId, active.sessionFile, active.cwd, "", "", 0, 0, active.lastUsed, false)
                openSession(summary)
            } catch (e: Exception) {
                if (isCurrent(token)) pushNotice(e.message ?: "Kunne ikke hente aktiv Bridge-samtale", "error")
            }
        }
    }

    private suspend fun applyRememberedModel(cwd: String, token: Int = epoch) {
        val preferred = settings.state.value
        // Both provider and id must be stored before a restore is tried.
        if (preferred.lastModelProvider.isBlank() || preferred.lastModelId.isBlank()) return
        try {
            val models = client.models(cwd)
            if (!isCurrent(token)) return
            val match = models.find { it.provider == preferred.lastModelProvider && it.id == preferred.lastModelId } ?: return
            // A null reply from setModel() keeps the locally matched model.
            val selected = client.setModel(cwd, match) ?: match
            if (!isCurrent(token)) return
            _state.update { it.copy(models = models, chat = it.chat.copy(model = selected)) }
        } catch (e: Exception) {
            // Restoring the remembered model is best effort; failures are ignored.
        }
    }

}
