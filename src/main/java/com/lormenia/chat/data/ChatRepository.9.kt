package com.lormenia.chat.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChatRepository {
  val streamText = HashMap<String, StringBuilder>()
  val streamThinking = HashMap<String, StringBuilder>()

  val _state = MutableStateFlow(RepoState())
  val state: StateFlow<RepoState> = _state.asStateFlow()

  fun stop() {
    val cwd = _state.value.cwd
    if (!CwdPath.isUsable(cwd) || _state.value.readOnly) return
    // The epoch is captured before launching, so a result that arrives after the session changed
    // is dropped instead of touching the new state.
    val epoch = epoch
    scope.launch {
      try { client.abort(cwd) } catch (e: Exception) { if (isCurrent(epoch)) pushNotice(e.message ?: "Kunne ikke stoppe", "error") }
      if (!isCurrent(epoch)) return@launch
      // This also runs after a failed abort, so the sending flag is always cleared for the current
      // epoch.
      _state.update { it.copy(sending = false, sendingSince = 0L) }
      synchronized(lock) {
        val userIdx = messages.indexOfLast { it.isUser }
        val aIdx = messages.indexOfLast { it.isAssistant }
        // indexOfLast gives -1 when nothing matches. An assistant index above the last user index
        // means a reply to the latest turn exists and is marked stopped. Otherwise a separate
        // stopped placeholder is appended.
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
            status = "stopped", error = "Interrupted by user", ts = System.currentTimeMillis(),
          ))
        }
        dirty = true
      }
      publish()
    }
  }

  /** Regenerate: rulle samtalen tilbake til den ravinnlagte brukerturen og send den paa nytt. */
  fun regenerate(assistantId: String) {
    val msgs = _state.value.messages
    val idx = msgs.indexOfFirst { it.id == assistantId }
    if (idx < 0) return
    // Only user messages before the assistant reply count. Without one, nothing is resent.
    val userMsg = msgs.subList(0, idx).lastOrNull { it.isUser } ?: return
    branchAndPrompt(userMsg.id, userMsg.text)
  }

  /** Redigere en tidligere brukermelding: forgren fra den og send redigert tekst. */
  fun editAndResend(userId: String, newText: String) {
    val trimmed = newText.trim()
    branchAndPrompt(userId, trimmed)
  }

  /**
   * Felles vei for regenerate + edit: optimistisk klipp av UI-listen fra [entryId] (inkl.), legg til
   * en ventende brukerboble med ny [text], sett `sending`, og be klienten kjoere regenerate.
   */
  private fun branchAndPrompt(entryId: String, text: String) {
    if (_state.value.readOnly) { pushNotice("Denne samtalen er skrivebeskyttet.", "warning"); return }
    val cwd = _state.value.cwd
    val sessionFile = _state.value.sessionFile
    if (!CwdPath.isUsable(cwd) || sessionFile.isBlank() || entryId.isBlank() || text.isBlank()) return
    val epoch = epoch

    val cut = _state.value.messages.indexOfFirst { it.id == entryId }
    if (cut < 0) return
    synchronized(lock) {
      // The message at cut is removed too, so a list of 5 with cut = 2 keeps indexes 0 and 1.
      while (messages.size > cut) messages.removeAt(messages.lastIndex)
      streamText.clear()
      streamThinking.clear()
    }
    publish()

    val tempId = "local-${System.currentTimeMillis()}"
    synchronized(lock) {
      messages += ChatMessage(id = tempId, role = "user", text = text, status = "sending", ts = System.currentTimeMillis())
      localUsers += tempId
      dirty = true
    }
    publish()
    _state.update { it.copy(sending = true, sendingSince = System.currentTimeMillis()) }

    scope.launch {
      try {
        client.regenerate(cwd, sessionFile, entryId, text)
        if (!isCurrent(epoch)) return@launch
        markLocalUser(tempId, "done")
      } catch (e: Exception) {
        if (!isCurrent(epoch)) return@launch
        markLocalUser(tempId, "error")
        // Only the failure path resets sending here.
        _state.update { it.copy(sending = false, sendingSince = 0L) }
        pushNotice(e.message ?: "Kunne ikke kjøre på nytt", "error")
      }
    }
  }

  fun answer(request: UiRequest, value: String? = null, confirmed: Boolean? = null, cancelled: Boolean = false, answers: List<Pair<String, List<String>>>? = null) {
    // The request is cleared before the answer is sent, so the prompt closes even if sending
    // fails.
    _state.update { it.copy(uiRequest = null) }
    val epoch = epoch
    scope.launch {
      try { client.answer(request, value, confirmed, cancelled, answers) } catch (e: Exception) { if (isCurrent(epoch)) pushNotice(e.message ?: "Kunne ikke svare OMP", "error") }
    }
  }

  // Terminal --------------------------------------------------------------

  private var terminalSeq = 0L

  fun runTerminal(command: String) {
    val cwd = _state.value.cwd
    val cmd = command.trim()
    if (!CwdPath.isUsable(cwd) || cmd.isEmpty() || _state.value.readOnly) return
    val epoch = epoch
    // Each command gets its own id, so overlapping commands update only their own entry.
    val id = ++terminalSeq
    _state.update { st -> st.copy(terminal = st.terminal + TerminalEntry(id, cmd, running = true)) }
    scope.launch {
      try {
        val result = client.bash(cwd, cmd)
        if (!isCurrent(epoch)) return@launch
        val output = str(result, "output")
        _state.update { st ->
          st.copy(terminal = st.terminal.map { if (it.id == id) it.copy(output = output, running = false, exitCode = int(result, "exitCode"), error = int(result, "exitCode") != 0) else it })
        }
      } catch (e: Exception) {
        if (!isCurrent(epoch)) return@launch
        _state.update { st ->
          st.copy(terminal = st.terminal.map { if (it.id == id) it.copy(output = e.message ?: "Feil", running = false, error = true) else it })
        }
      }
    }
  }

  fun clearTerminal() { _state.update { it.copy(terminal = emptyList()) } }

  // Helpers ----------------------------------------------------------------

  fun dismissNotice() { _state.update { it.copy(notice = null) } }
  fun clearError() { _state.update { it.copy(error = "") } }
}
