/*
 * Mirrors each emitted value into showJump, and on true also clears followsBottom. A false
 * emission hides showJump but does not set followsBottom back to true.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

private class ChatGptChatScreenShowJumpCollector(
    private val showJump: MutableState<Boolean>,
    private val followsBottom: MutableState<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        showJump.value = value
        if (value) followsBottom.value = false
    }
}
