/*
 * Opens a saved session through the client and publishes its messages into repository state. After
 * the await, an op/token check discards results from superseded requests. A read-only result, or a
 * cwd that fails CwdPath.isUsable, gives a read-only view with sessionFile cleared. Otherwise the
 * bridge's chat state is adopted and remembered, and models and sessions are reloaded. Failures
 * clear busy and report an error only when not silent.
 */
package com.lormenia.chat.data

import android.util.Log
import kotlinx.coroutines.flow.update

internal suspend fun ChatRepository.openSessionFor(session: SessionSummary, silent: Boolean, op: Int, token: Int) {
    Log.d("OmpChat", "openSession: " + session.file + " silent=" + silent)
    // Silent opens keep busy false so no loading state shows, and any earlier error is cleared on
    // each attempt.
    _state.update { it.copy(error = "", busy = !silent) }
    try {
        val result = client.openSession(session.file)
        if (!isSessionOpCurrent(op, token)) return
        // Replaces the shared message buffer and drops any partial stream text under lock, then
        // sets dirty to mark the change.
        synchronized(lock) { messages.clear(); messages.addAll(result.messages); streamText.clear(); streamThinking.clear(); dirty = true }
        if (result.readOnly) {
            Log.d("OmpChat", "openSession read-only: " + result.reason)
            _state.update { it.copy(messages = result.messages, chat = it.chat.copy(sessionFile = "", isStreaming = false, todoPhases = emptyList()), streaming = false, sessionFile = "", readOnly = true, readOnlyFile = session.file, readOnlyReason = result.reason.ifBlank { "Samtalen kan vises, men ikke gjenopptas i denne arbeidsmappen." }, title = session.title.ifBlank { it.title }, todos = emptyList(), busy = false) }
            return
        }

        // Without a usable working folder the session can only be shown read-only
        val cwd = result.cwd.takeIf { CwdPath.isUsable(it) } ?: run {
            _state.update { it.copy(messages = result.messages, chat = it.chat.copy(sessionFile = "", isStreaming = false, todoPhases = emptyList()), streaming = false, sessionFile = "", readOnly = true, readOnlyFile = session.file, readOnlyReason = "Bridgen oppgav ingen gyldig arbeidsmappe for samtalen.", title = session.title.ifBlank { it.title }, todos = emptyList(), busy = false) }
            return
        }
        // When the bridge sends no state, a fresh ChatState is built from the result's session
        // file, falling back to the requested file.
        val chatState = result.state ?: ChatState(sessionFile = result.session?.file ?: session.file)
        val sessionFile = chatState.sessionFile.ifBlank { result.session?.file ?: session.file }
        Log.d("OmpChat", "openSession OK: " + result.messages.size + " meldinger i " + cwd)
        _state.update { it.copy(models = it.models, messages = result.messages, chat = chatState, streaming = chatState.isStreaming, cwd = cwd, sessionFile = sessionFile, readOnly = false, readOnlyFile = "", readOnlyReason = "", title = session.title.ifBlank { it.title }, todos = chatState.todoPhases, busy = false) }
        // Reached only on the writable path, so read-only opens in this function never call
        // rememberLast.
        rememberLast(cwd, sessionFile)
        loadModels(cwd, token); loadSessions(token)
    } catch (e: Exception) {
        // A stale failure is dropped without touching state, so busy and error stay as the newer
        // request left them.
        if (!isSessionOpCurrent(op, token)) return
        Log.d("OmpChat", "openSession FEIL: " + e.message)
        if (silent) _state.update { it.copy(busy = false) }
        else _state.update { it.copy(busy = false, error = e.message ?: "Kunne ikke åpne samtalen") }
    }
}
