package com.lormenia.chat.data

/**
 * The immutable UI state.
 */
data class RepoState(
    val connected: Boolean = false,
    val connecting: Boolean = false,
    val resources: PcResources? = null,
    val error: String = "",
    val projects: List<Project> = emptyList(),
    val sessions: List<SessionSummary> = emptyList(),
    val archivedSessions: List<SessionSummary> = emptyList(),
    val models: List<ModelInfo> = emptyList(),
    val modelUsageCounts: Map<String, Int> = emptyMap(),
    val messages: List<ChatMessage> = emptyList(),
    val chat: ChatState = ChatState(),
    val streaming: Boolean = false,
    val streamingStartedAt: Long = 0L,
    val queuedMessageIds: Set<String> = emptySet(),
    val cwd: String = "",
    val sessionFile: String = "",
    val activeBridgeSession: ActiveBridgeSession? = null,
    val readOnly: Boolean = false,
    val readOnlyFile: String = "",
    val readOnlyReason: String = "",
    val title: String = "",
    val todos: List<TodoPhase> = emptyList(),
    val request: UiRequest? = null,
    val terminal: List<TerminalEntry> = emptyList(),
    val notice: Notice? = null,
    val busy: Boolean = false,
    // Whether the lists have been loaded at least once.
    val loadedOnce: Boolean = false,
    val backendVersion: String = "",
    val approvalMode: String = "",
    val terminalEnabled: Boolean = false,
    val bridgeVersion: String = "",
    val voiceEngines: VoiceEngineList? = null,
    val pinnedMessageIds: Set<String> = emptySet(),
) {
    val connection: ConnectionState
        get() = when {
            connected -> ConnectionState.CONNECTED
            connecting -> ConnectionState.CONNECTING
            else -> ConnectionState.DISCONNECTED
        }
}
