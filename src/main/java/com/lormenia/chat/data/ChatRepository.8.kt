package com.lormenia.chat.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChatRepository(
    private val settings: SettingsStore,
    internal val client: BridgeClient,
    private val scope: CoroutineScope,
) {
    private var autoTitleSession = false
    internal var dirty = false

    /** Bumped when the active session changes; async work compares against it via [isCurrent]. */
    @Volatile
    private var epoch = 0

    internal val _state = MutableStateFlow(RepoState())
    val state: StateFlow<RepoState> = _state
    internal val lock = Any()
    internal val messages = mutableListOf<ChatMessage>()
    private val localUsers = ArrayDeque<String>()
    private var firstUserMessage = ""

    fun setApprovalMode(mode: String) {
        val current = settings.state.value.approvalMode
        // Returning early when the mode is unchanged avoids a redundant bridge call.
        if (current == mode) return
        // Settings and state change before the bridge confirms. On failure, both are set back to
        // the previous mode.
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

    fun setSttEngine(engineId: String) {
        settings.setSttEngine(engineId)
        scope.launch {
            try {
                client.selectVoiceEngine("stt", engineId)
            } catch (e: Exception) {
                // On failure, the stored STT selection is cleared rather than restored.
                settings.setSttEngine("")
                pushNotice("Kunne ikke velge STT-motor: ${e.message}", "error")
            }
        }
    }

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

    fun loadVoiceEngines() {
        val token = epoch
        scope.launch {
            try {
                val list = client.voiceEngineList()
                // Results that arrive after a session change are discarded, and so are their error
                // notices.
                if (!isCurrent(token)) return@launch
                _state.update { it.copy(voiceEngines = list) }
            } catch (e: Exception) {
                if (isCurrent(token)) {
                    pushNotice("Kunne ikke hente tale-motorer: ${e.message}", "error")
                }
            }
        }
    }

    fun send(
        text: String,
        images: List<String> = emptyList(),
        attachments: List<Upload> = emptyList(),
        streamingBehavior: String? = null,
    ) {
        val trimmed = text.trim()
        // Whitespace-only input sends nothing.
        if (trimmed.isEmpty()) return
        // The epoch is read before launching, so a send started for one session is dropped once
        // the active session changes. The same check is repeated after every suspending call
        // below.
        val token = epoch
        scope.launch {
            if (!isCurrent(token)) return@launch
            if (_state.value.readOnly) {
                pushNotice("Denne samtalen er skrivebeskyttet. Start en ny samtale i en gyldig mappe.", "warning")
                return@launch
            }
            if (!ensureSession()) return@launch
            if (!isCurrent(token)) return@launch
            val current = _state.value
            // The state's cwd is used when usable, otherwise resolvedCwd(). If neither is usable,
            // the send stops before any message is added.
            val cwd = current.cwd.takeIf { CwdPath.isUsable(it) } ?: resolvedCwd()
            if (!CwdPath.isUsable(cwd)) {
                pushNotice("Velg en prosjektmappe f\u00f8rst", "warning")
                return@launch
            }
            val sessionFile = current.sessionFile
            val localId = "local-${System.currentTimeMillis()}"
            // messages, localUsers and dirty are changed only while holding lock.
            synchronized(lock) {
                // Don't add a second bubble when the same user message is already last.
                val last = messages.lastOrNull()
                // A new bubble is added unless the last message is a user message with the same
                // trimmed text and the same image count.
                if (last?.role != "user" || last.text != trimmed || last.images != images.size) {
                    messages.add(
                        ChatMessage(
                            id = localId,
                            role = "user",
                            text = trimmed,
                            ts = System.currentTimeMillis(),
                            status = "sending",
                            images = images.size,
                        )
                    )
                    localUsers.addLast(localId)
                    dirty = true
                }
                // With auto-titling on, only the first non-blank user text is kept. Later sends
                // leave it unchanged.
                if (autoTitleSession && firstUserMessage.isBlank()) {
                    firstUserMessage = trimmed
                }
            }
            publish()
            if (streamingBehavior == "followUp") {
                _state.update { it.copy(queuedMessageIds = it.queuedMessageIds + localId) }
            }
            try {
                val uploaded = if (attachments.isNotEmpty()) {
                    val paths = client.uploadFiles(cwd, attachments.map { Triple(it.name, it.mime, it.base64) })
                    if (!isCurrent(token)) return@launch
                    // Each uploaded path becomes one Markdown list line. For example, two paths
                    // produce "- `a`\n- `b`", which is then appended below the prompt text.
                    paths.joinToString("\n") { "- `$it`" }
                } else {
                    ""
                }
                val body = if (uploaded.isNotEmpty()) {
                    "$trimmed\n\nVedlagte filer (ligger i prosjektmappen):\n$uploaded"
                } else {
                    trimmed
                }
                // A blank sessionFile is sent as null.
                client.prompt(cwd, sessionFile.ifBlank { null }, body, images, streamingBehavior)
                if (!isCurrent(token)) return@launch
                // Follow-up sends stay in queuedMessageIds and are marked "queued" rather than
                // "done".
                if (streamingBehavior == "followUp") {
                    markLocalUser(localId, "queued")
                } else {
                    markLocalUser(localId, "done")
                }
            } catch (e: Exception) {
                if (!isCurrent(token)) return@launch
                markLocalUser(localId, "error")
                // A failed send also clears the streaming flag and its start time.
                _state.update { it.copy(streaming = false, streamingSince = 0L) }
                pushNotice(e.message ?: "Kunne ikke sende meldingen", "error")
            }
        }
    }
}
