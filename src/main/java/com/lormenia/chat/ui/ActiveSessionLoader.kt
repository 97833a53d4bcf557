/*
 * Fetches the bridge's active session as a suspend function with a nullable result.
 */
package com.lormenia.chat.ui

import androidx.compose.foundation.layout.BoxScope
import com.lormenia.chat.data.ActiveBridgeSession

private class ActiveSessionLoader(
    private val boxScope: BoxScope,
    private val viewModel: AppViewModel,
) : suspend () -> ActiveBridgeSession? {
    override suspend fun invoke(): ActiveBridgeSession? {
        // Any thrown failure is turned into null rather than propagated to the caller.
        val session = runCatching { viewModel.repository.bridge.activeSession() }.getOrNull()
        return session
    }
}
