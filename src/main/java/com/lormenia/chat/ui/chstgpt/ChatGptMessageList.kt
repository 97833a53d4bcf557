package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lormenia.chat.data.ChatMessage
import com.lormenia.chat.ui.components.AssistantMessage
import com.lormenia.chat.ui.components.SystemMessage
import com.lormenia.chat.ui.components.TerminalMessage
import com.lormenia.chat.ui.components.ToolResultMessage
import com.lormenia.chat.ui.components.TypingDots
import com.lormenia.chat.ui.components.UserMessage
import com.lormenia.chat.ui.components.foldToolResults
import com.lormenia.chat.ui.theme.VariantColors

/**
 * The conversation: each message drawn by its role (tool replies folded into the call that made
 * them), pinned messages first, and the working dots while a reply is on its way and has no text
 * yet.
 */
@Composable
fun ChatGptMessageList(
    messages: List<ChatMessage>,
    isWorking: Boolean,
    listState: LazyListState,
    showThinking: Boolean,
    pinnedIds: Set<String>,
    onRegenerate: (String) -> Unit,
    onEdit: (ChatMessage) -> Unit,
    onTogglePin: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Pinned messages come first; the sort is stable, so each group keeps the conversation's order.
    val visible = remember(messages, pinnedIds) {
        foldToolResults(messages).sortedWith(compareByDescending<ChatMessage> { it.id in pinnedIds })
    }
    val row = ItemsIndexedItemContent(visible, visible, onEdit, isWorking, showThinking, { onRegenerate(it.id) }, { onTogglePin(it.id) }, pinnedIds)
    // The shared renderers draw with the fixed dark nimay colours, so the list keeps a dark
    // backdrop and light text under the light theme too.
    CompositionLocalProvider(LocalContentColor provides VariantColors.textPrimary) {
        LazyColumn(
            state = listState,
            modifier = modifier.background(VariantColors.background),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            items(visible.size, key = ItemsIndexedKeyFunction({ index, msg -> "${(msg as ChatMessage).id}-$index" }, visible)) { index ->
                row(this, index)
            }
            val last = visible.lastOrNull()
            if (isWorking && (last == null || !last.isAssistant || last.text.isBlank())) {
                item(key = "working") { TypingDots(VariantColors.textSecondary) }
            }
        }
    }
}

@Composable
internal fun GptUserMessage(msg: ChatMessage, onEdit: (ChatMessage) -> Unit, onTogglePin: (ChatMessage) -> Unit, pinned: Boolean) =
    UserMessage(msg, onEdit, { onTogglePin(msg) }, pinned)

@Composable
internal fun GptAssistantMessage(
    msg: ChatMessage,
    isLastVisible: Boolean,
    streaming: Boolean,
    showThink: Boolean,
    onRegenerate: (ChatMessage) -> Unit,
    onTogglePin: (ChatMessage) -> Unit,
    pinned: Boolean,
) = AssistantMessage(
    if (showThink) msg else msg.copy(thinking = ""), isLastVisible, streaming, streaming,
    { onRegenerate(msg) }, { onTogglePin(msg) }, pinned,
)

@Composable
internal fun GptToolResultMessage(msg: ChatMessage) = ToolResultMessage(msg)

@Composable
internal fun GptTerminalMessage(msg: ChatMessage) = TerminalMessage(msg)

@Composable
internal fun GptSystemMessage(msg: ChatMessage) = SystemMessage(msg)
