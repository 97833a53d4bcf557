package com.lormenia.chat.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.SessionSummary

/**
 * The project path is read on every call, so changing it affects later pages.
 */
private class SessionLoader(
    private val boxScope: BoxScope,
    private val viewModel: AppViewModel,
    private val projectHistoryPath: MutableState<String?>,
) : suspend (Int) -> List<SessionSummary> {
    override suspend fun invoke(offset: Int): List<SessionSummary> {
        // Loads one page of 20 sessions of the current project, starting at the given offset.
        val result = runCatching { viewModel.repository.bridge.sessions(projectHistoryPath.value, limit = 20, offset = offset) }.getOrNull()
        // A failed request gives an empty page, which looks the same as the end.
        val sessions = result ?: emptyList()
        return sessions
    }
}
