/*
 * Renders one chat row of a lazy list by choosing a composable from the message's role flags,
 * tested in order: user, assistant, tool, terminal, else system. Callbacks, the streaming flag and
 * the pinned-id set pass straight through to the chosen composable.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.lormenia.chat.data.ChatMessage

internal class ItemsIndexedItemContent(
  private val items: List<ChatMessage>,
  private val visible: List<ChatMessage>,
  private val onEdit: (ChatMessage) -> Unit,
  private val streaming: Boolean,
  private val showThinking: Boolean,
  private val onRegenerate: (ChatMessage) -> Unit,
  private val onTogglePin: (ChatMessage) -> Unit,
  private val pinnedIds: Set<String>,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    val item = items[index]
    run {
      val msg = item
      // Measured against visible, not items, so the two lists' indices must line up.
      val isLastVisible = index == visible.lastIndex
      when {
        msg.isUser -> GptUserMessage(msg, onEdit, onTogglePin, msg.id in pinnedIds)
        msg.isAssistant ->
          GptAssistantMessage(
            msg,
            isLastVisible = isLastVisible,
            streaming = streaming,
            showThink = showThinking || msg.thinking.isNotBlank(),
            onRegenerate = onRegenerate,
            onTogglePin = onTogglePin,
            pinned = msg.id in pinnedIds,
          )
        msg.isTool -> GptToolResultMessage(msg)
        msg.isTerminal -> GptTerminalMessage(msg)
        else -> GptSystemMessage(msg)
      }
    }
  }
}
