package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Switches auto-follow back on whenever false arrives. A true value never switches it off.
 */
internal class AutoFollowResetCollector(
    private val autoFollowState: MutableState<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Reativa o auto-follow sempre que o valor observado for false.
        if (!value) setAutoFollow(autoFollowState, true)
    }
}
