/*
 * Flow collector that can only turn followsBottom on: a true emission sets it, and a false one
 * leaves it unchanged.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

private class ChatGptChatScreenFollowsBottomCollector(private val followsBottom: MutableState<Boolean>) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) followsBottom.value = true
    }
}
