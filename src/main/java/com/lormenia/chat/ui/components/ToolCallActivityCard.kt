package com.lormenia.chat.ui.components

import androidx.compose.runtime.Composable
import com.lormenia.chat.data.ToolCallInfo

/** The card of one tool call in a reply: its name, intent, state and (opened) result. */
@Composable
fun ToolCallActivityCard(tool: ToolCallInfo) = ToolCallCard(tool)
