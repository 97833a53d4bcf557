package com.lormenia.chat.ui.screens

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import com.lormenia.chat.data.ChatMessage
import kotlinx.coroutines.delay

// Fingerprint of the last message that changes whenever its text, thinking,
// tool calls or streaming state change.
private fun tailFingerprint(message: ChatMessage?): Long {
    if (message == null) return 0L
    // Example: 3 text chars and 2 thinking chars give 3_000_009 + 34 = 3_000_043.
    val value = message.text.length * 1_000_003L + message.thinking.length * 17L
    var toolValue = 0L
    message.toolCalls.forEach { call ->
        toolValue = toolValue * 29L + call.name.length + call.result.length + if (call.state == "done") 7L else 1L
    }
    return value + toolValue + if (message.streaming) 5L else 0L
}

// Keeps the list pinned to its last item, retrying a few times while the
// layout is still growing; only the first pass may animate.
private suspend fun LazyListState.scrollToLatest(animate: Boolean) {
    repeat(5) { pass ->
        val lastIndex = layoutInfo.totalItemsCount - 1
        if (lastIndex >= 0) {
            if (animate && pass == 0) {
                animateScrollToItem(lastIndex)
                // scrollToItem only brings the item's top into view; the large extra scroll
                // reaches the bottom of a tall last item and stops at the list end.
                animateScrollBy(100_000f)
            } else {
                scrollToItem(lastIndex)
                scrollBy(100_000f)
            }
        }
        delay(if (pass == 0) 32L else 48L)
        // Stop once nothing remains below; otherwise later passes catch content that grew after
        // the last layout.
        if (!canScrollForward) return
    }
}
