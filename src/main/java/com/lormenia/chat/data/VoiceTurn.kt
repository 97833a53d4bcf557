package com.lormenia.chat.data

import kotlinx.coroutines.delay

/** Waits for the assistant's answer to one spoken turn. */
object VoiceTurn {
    /** What the conversation held before the turn was sent. */
    data class Baseline(val lastAssistantId: String)

    fun baseline(state: RepoState): Baseline =
        Baseline(state.messages.lastOrNull { it.isAssistant }?.id.orEmpty())

    /**
     * Returns the text of the first assistant message after [baseline] once the reply has
     * finished; [onWait] gets the time waited so far. Throws when no reply comes in [timeoutMs].
     */
    suspend fun awaitReply(
        baseline: Baseline,
        snapshot: () -> RepoState,
        timeoutMs: Long = 5 * 60_000L,
        onWait: (Long) -> Unit,
    ): String {
        val start = System.currentTimeMillis()
        while (true) {
            val state = snapshot()
            val reply = state.messages.lastOrNull { it.isAssistant }
            if (reply != null && reply.id != baseline.lastAssistantId && !reply.streaming && !state.streaming) {
                return reply.text
            }
            val waited = System.currentTimeMillis() - start
            if (waited > timeoutMs) throw IllegalStateException("No reply from the PC")
            onWait(waited)
            delay(250)
        }
    }
}
