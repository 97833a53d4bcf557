/*
 * Renders a chat transcript as a lazily composed column in which each message picks a bubble, card
 * or caption by its role. MessageList first passes the raw messages through foldToolResults, which
 * merges each tool reply into the tool call of the message that made the call. It then sends every
 * remaining message to MessageItem, which chooses the renderer. Flags such as isLast, isTyping,
 * pinned status and the edit, pin and regenerate callbacks come from the caller and pass down
 * unchanged. Expand, collapse and copy-feedback state stays inside each item, keyed by message or
 * tool id.
 */
package com.lormenia.chat.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.lormenia.chat.data.ChatMessage
import com.lormenia.chat.data.ToolCallInfo
import com.lormenia.chat.data.str
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.theme.nimayAccent
import com.lormenia.chat.ui.theme.nimayDivider
import com.lormenia.chat.ui.theme.nimayError
import com.lormenia.chat.ui.theme.nimaySidebar
import com.lormenia.chat.ui.theme.nimayTextPrimary
import com.lormenia.chat.ui.theme.nimayTextSecondary
import com.lormenia.chat.ui.theme.nimayUserBubble
import com.lormenia.chat.ui.theme.monoStyle

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Scrollable message list that renders all chat message types:
 * user, assistant (with thinking + tool calls), tool results, terminal output,
 * system messages, and the typing indicator.
 */
@Composable
fun MessageList(
    messages: List<ChatMessage>,
    isTyping: Boolean,
    isStreaming: Boolean,
    listState: LazyListState,
    onRegenerate: (messageId: String) -> Unit,
    onEdit: (ChatMessage) -> Unit,
    onTogglePin: (messageId: String) -> Unit = {},
    pinnedIds: Set<String> = emptySet(),
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(horizontal = 14.dp, vertical = 12.dp),
) {
    // The fold runs again only when the messages list changes by equality, so recompositions
    // caused by isTyping or isStreaming reuse the folded list. The rows below see only this folded
    // list, never the raw one.
    val visible = remember(messages) { foldToolResults(messages) }

    // The caller owns listState, so it can drive scrolling, for example to the bottom, without
    // this composable knowing about it.
    LazyColumn(
        state = listState,
        modifier = modifier,
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The key joins the id with the position, so two messages with the same id still get
        // distinct keys. A message whose position shifts gets a new key, though. isLast is
        // measured against the folded list, so it marks the last row the user actually sees.
        itemsIndexed(visible, key = { index, msg -> "${msg.id}-$index" }) { index, msg ->
            MessageItem(
                message = msg,
                isLast = index == visible.lastIndex,
                isTyping = isTyping,
                isStreaming = isStreaming,
                onRegenerate = onRegenerate,
                onEdit = onEdit,
                onTogglePin = onTogglePin,
                pinned = msg.id in pinnedIds,
            )
        }

        // Typing indicator unless the last message is an assistant reply that already has text
        if (isTyping) {
            // last is null only when the folded list is empty. In that case the indicator is the
            // only row apart from the tail.
            val last = visible.lastOrNull()
            // Worked cases while typing: an empty list shows the indicator; a user message last
            // shows it; an assistant message with blank text shows it; an assistant message with
            // any non-blank text hides it, because that reply is already visible.
            if (last == null || !last.isAssistant || visible.last().text.isBlank()) {
                // The fixed key keeps the indicator a single stable item as it appears and
                // disappears.
                item(key = "typing") { TypingRow() }
            }
        }

        // Bottom spacer
        item(key = "tail") { Spacer(Modifier.size(0.dp)) }
    }
}

/** Slår sammen tool-svar inn i tool-kortet til meldingen som kalte verktøyet, og fjerner svarene fra listen. */
fun foldToolResults(messages: List<ChatMessage>): List<ChatMessage> {
    // Fast path: with no tool message that carries a call id, the same list instance comes back
    // untouched.
    if (messages.none { it.role == "tool" && it.toolCallId.isNotBlank() }) return messages
    // Works on a mutable copy so parent messages can be replaced in place, while the indices of
    // the tool replies stay the same during the loop.
    val working = messages.toMutableList()
    // Holds the indices of tool replies that found a parent. They are removed only after the loop,
    // so that removing them does not shift indices mid-scan.
    val toMerge = mutableSetOf<Int>()

    // Example: [A(toolCalls=[c1]), T(tool, toolCallId=c1, text="ok")]. At i=1 the parent is index
    // 0, call c1 gets state "done" and result "ok", and index 1 is marked. The result is [A'].
    for (i in working.indices) {
        val m = working[i]
        if (m.role == "tool" && m.toolCallId.isNotBlank()) {
            // Searches the whole list, not just earlier messages, and takes the first message
            // whose toolCalls contain the id. If two messages share a call id, only the first is
            // updated.
            val parentIdx = working.indexOfFirst { pm ->
                pm.toolCalls.any { it.id == m.toolCallId }
            }
            // A reply with no matching parent stays in the list and is later drawn as a standalone
            // card by ToolResultMessage.
            if (parentIdx >= 0) {
                val parent = working[parentIdx]
                // Only the call whose id matches is copied. Every other tool call of the parent is
                // kept as is.
                val updated = parent.toolCalls.map { tc ->
                    if (tc.id == m.toolCallId) {
                        // An error reply sets both state "error" and isError. A blank reply text
                        // keeps the result the call already had instead of wiping it.
                        tc.copy(
                            state = if (m.isError) "error" else "done",
                            result = m.text.ifBlank { tc.result },
                            isError = m.isError,
                        )
                    } else tc
                }
                // The parent is written back into working, so a later reply to another call of the
                // same parent builds on this updated copy and the earlier merge is kept.
                working[parentIdx] = parent.copy(toolCalls = updated)
                // Marks this reply for removal now that its content lives in the parent's tool
                // call.
                toMerge.add(i)
            }
        }
    }

    // Tool replies existed, but none matched a parent, so the original list is returned.
    if (toMerge.isEmpty()) return messages
    // Drops exactly the merged replies and keeps everything else in its original order.
    return working.filterIndexed { i, _ -> i !in toMerge }
}

/** Maks antall tegn som vises før teksten avkortes. */
private const val MAX_EXPAND_CHARS = 6000

/**
 * Sends a message to its renderer. The branches are tested top to bottom, so the first role flag
 * that is true wins, and any message with none of the four flags is drawn as a centred system
 * caption.
 */
@Composable
private fun MessageItem(
    message: ChatMessage,
    isLast: Boolean,
    isTyping: Boolean,
    isStreaming: Boolean,
    onRegenerate: (String) -> Unit,
    onEdit: (ChatMessage) -> Unit,
    onTogglePin: (String) -> Unit,
    pinned: Boolean,
) {
    when {
        message.isUser -> UserMessage(message, onEdit, onTogglePin, pinned)
        message.isAssistant -> AssistantMessage(message, isLast, isTyping, isStreaming, onRegenerate, onTogglePin, pinned)
        message.isTool -> ToolResultMessage(message)
        message.isTerminal -> TerminalMessage(message)
        else -> SystemMessage(message)
    }
}

// ── User message ────────────────────────────────────────────────────────────

@Composable
internal fun UserMessage(
    message: ChatMessage,
    onEdit: (ChatMessage) -> Unit,
    onTogglePin: (String) -> Unit,
    pinned: Boolean,
) {
    // s supplies the localised labels and the language passed to relativeTime.
    val s = LocalStrings.current
    // Alignment.End right-aligns both the bubble and the meta row under it.
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.End) {
        // The bubble's width is capped at 330 dp, so long text wraps instead of spanning the
        // screen. Short text shrinks the bubble to fit.
        Surface(
            shape = RoundedCornerShape(18.dp),
            color = nimayUserBubble,
            modifier = Modifier.widthIn(max = 330.dp),
        ) {
            Column(
                Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // A message that holds only images skips the text and shows just the image count
                // row.
                if (message.text.isNotBlank()) {
                    SelectionContainer { Text(message.text) }
                }
                // Only the number of attached images is shown, next to an image icon, not the
                // images themselves.
                if (message.images > 0) {
                    Spacer(Modifier.size(6.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(OmpIcons.image, null, Modifier.size(14.dp), tint = nimayTextSecondary)
                        Spacer(Modifier.width(5.dp))
                        Text(
                            "${message.images}",
                            style = MaterialTheme.typography.labelSmall,
                            color = nimayTextSecondary,
                        )
                    }
                }
            }
        }

        // Meta row
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(top = 3.dp, end = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Status decides the caption: "sending", "error" and "queued" get fixed labels, and
            // every other status shows the time relative to the message timestamp.
            when (message.status) {
                "sending" -> Text(s.sending, style = MaterialTheme.typography.labelSmall, color = nimayTextSecondary)
                "error" -> Text(s.errorGeneric, style = MaterialTheme.typography.labelSmall, color = nimayError)
                "queued" -> Text("I kø", style = MaterialTheme.typography.labelSmall, color = nimayAccent)
                else -> Text(relativeTime(message.timestamp, s.lang), style = MaterialTheme.typography.labelSmall, color = nimayTextSecondary.copy(alpha = 0.7f))
            }

            // While a message is still sending, the edit and pin buttons are hidden, so neither
            // can act on a message that is not yet settled.
            if (message.status != "sending") {
                // Clip comes before clickable and padding comes after it, so the ripple is
                // circular and the touch area includes the 4 dp padding around the icon.
                Box(
                    Modifier.clip(CircleShape).clickable { onEdit(message) }.padding(4.dp)
                ) {
                    // The icon's content description is the edit-and-resend label, so screen
                    // readers announce the action.
                    Icon(OmpIcons.pencil, s.editAndResend, Modifier.size(14.dp), tint = nimayTextSecondary)
                }
                Box(
                    Modifier.clip(CircleShape).clickable { onTogglePin(message.id) }.padding(4.dp)
                ) {
                    // The pin icon always looks the same. Only its tint and content description
                    // show whether the message is pinned.
                    Icon(
                        Icons.Default.PushPin, if (pinned) s.unpinMessage else s.pinMessage,
                        Modifier.size(14.dp),
                        tint = if (pinned) MaterialTheme.colorScheme.primary else nimayTextSecondary,
                    )
                }
            }
        }
    }
}

// ── Assistant message ───────────────────────────────────────────────────────

@Composable
internal fun AssistantMessage(
    message: ChatMessage,
    isLast: Boolean,
    isTyping: Boolean,
    isStreaming: Boolean,
    onRegenerate: (String) -> Unit,
    onTogglePin: (String) -> Unit,
    pinned: Boolean,
) {
    // s, clipboard and scope serve the copy button: scope runs the timer that resets the copied
    // label.
    val s = LocalStrings.current
    // The clipboard is read from the composition locals, so the copy action writes to whatever
    // clipboard the host provides.
    val clipboard = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    // Keyed by message id, so if a list slot is reused for another message, it starts without the
    // copied mark.
    var copied by remember(message.id) { mutableStateOf(false) }
    // Thinking starts collapsed for each message id, and the open state lives here rather than in
    // ThinkingBlock.
    var thinkingOpen by remember(message.id) { mutableStateOf(false) }

    // The Row with one weighted Column makes the content take the full width and keeps it
    // left-aligned.
    Row(
        Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) gives this column all of the row's width.
        Column(Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
            // Thinking block
            if (message.thinking.isNotBlank()) {
                // Drawn only for a non-blank thinking text. The block hides the text until the
                // header is tapped.
                ThinkingBlock(
                    text = message.thinking,
                    open = thinkingOpen,
                    onToggle = { thinkingOpen = !thinkingOpen },
                )
                // Separates the thinking block from the answer below it.
                Spacer(Modifier.size(8.dp))
            }

            // Main content
            if (message.text.isNotBlank()) {
                // The answer goes through MarkdownText inside a SelectionContainer, so rendered
                // markdown can be selected and copied by hand.
                SelectionContainer { MarkdownText(message.text) }
            }

            // Tool call cards
            if (message.toolCalls.isNotEmpty()) {
                // With no text above, the gap is 0 dp, so the tool cards sit directly under the
                // thinking block or at the top.
                Spacer(Modifier.size(if (message.text.isBlank()) 0.dp else 10.dp))
                // Tool calls are drawn in list order, 8 dp apart, including any results merged in
                // by foldToolResults.
                Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                    for (tc in message.toolCalls) {
                        // Each tool call gets its own activity card.
                        ToolCallActivityCard(tc)
                    }
                }
            }

            // Streaming indicator
            if (message.streaming) {
                // The "working" row shows while this message is still being streamed, whatever the
                // list-level isStreaming flag says.
                Spacer(Modifier.size(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    // Dots in the accent colour, matching the standalone typing row.
                    TypingDots(color = nimayAccent)
                    Spacer(Modifier.width(8.dp))
                    Text(s.working, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }

            // Error
            if (message.error.isNotBlank()) {
                // The error box appears in addition to any text or tool cards, not instead of
                // them.
                Spacer(Modifier.size(8.dp))
                // A light red fill with a stronger red border marks the error.
                Surface(
                    shape = RoundedCornerShape(12.dp),
                    color = nimayError.copy(alpha = 0.15f),
                    modifier = Modifier.border(1.dp, nimayError.copy(alpha = 0.3f), RoundedCornerShape(12.dp)),
                ) {
                    // The error text is shown as plain text, not as markdown.
                    Text(message.error, color = nimayError.copy(alpha = 0.9f))
                }
            }

            // Action row
            if (!message.streaming && (message.text.isNotBlank() || message.toolCalls.isNotEmpty())) {
                // The action row waits until streaming ends and needs either text or tool calls. A
                // message with only thinking or only an error gets no actions.
                Spacer(Modifier.size(4.dp))
                // Copy, pin and regenerate sit on the left, and the spacer pushes the usage text
                // to the right.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Copy
                    SmallAction(
                        icon = if (copied) Icons.Default.Check else OmpIcons.copy,
                        label = if (copied) s.copied else s.copy,
                        color = if (copied) nimayAccent else nimayTextSecondary,
                    ) {
                        // Only the answer text is copied, not thinking, tool results or the error.
                        // With tool calls and no text, a blank string is copied.
                        clipboard.setText(AnnotatedString(message.text))
                        // The label switches to "copied" and the check icon right away.
                        copied = true
                        // Resets the label after 1400 ms. Each tap starts its own timer, so rapid
                        // taps can reset it early, when the first timer ends.
                        scope.launch { delay(1400); copied = false }
                    }

                    // Pin
                    Box(
                        Modifier.clip(CircleShape).clickable { onTogglePin(message.id) }.padding(4.dp),
                    ) {
                        // Same pin control as on user messages, placed in the action row here.
                        Icon(
                            Icons.Default.PushPin,
                            if (pinned) s.unpinMessage else s.pinMessage,
                            Modifier.size(14.dp),
                            tint = if (pinned) MaterialTheme.colorScheme.primary else nimayTextSecondary,
                        )
                    }

                    // Regenerate — only on last message
                    if (isLast) {
                        // Only the last row in the folded list offers regenerate, and it passes
                        // this message's id back to the caller.
                        SmallAction(
                            icon = OmpIcons.refresh,
                            label = s.regenerate,
                            color = nimayTextSecondary,
                        ) { onRegenerate(message.id) }
                    }

                    // Inside the row this weighted spacer takes the leftover width, so the meta
                    // text ends up at the far end.
                    Spacer(Modifier.weight(1f))

                    // Usage/status
                    val metaParts = buildList {
                        // The usage part is the total count from shortNumber followed by "tok". A
                        // stopped status adds a second part, giving "<total> tok · <stopped>".
                        if (message.usage != null) add("${shortNumber(message.usage.total)} tok")
                        // The stopped label can show even when no usage is reported.
                        if (message.status == "stopped") add(s.stopped)
                    }.joinToString(" · ")
                    // With neither usage nor stopped status, the joined string is empty and no
                    // text is drawn.
                    if (metaParts.isNotBlank()) {
                        // maxLines = 1 keeps the meta on one line next to the buttons.
                        Text(
                            metaParts,
                            style = MaterialTheme.typography.labelSmall,
                            color = nimayTextSecondary.copy(alpha = 0.6f),
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}

/**
 * A rounded, clickable icon-plus-label chip. The label is also the icon's content description, so
 * it is announced once as text and once as the icon.
 */
@Composable
private fun SmallAction(
    icon: ImageVector,
    label: String,
    color: Color = nimayTextSecondary,
    onClick: () -> Unit,
) {
    // Clip comes before clickable so the ripple follows the 6 dp corners. The padding after
    // clickable enlarges the tap target.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        // The icon and label share one colour, so the copy chip turns the accent colour as a whole
        // when copied.
        Icon(icon, label, Modifier.size(18.dp), tint = color)
        // labelSmall keeps the chip text small next to the 18 dp icon.
        Text(label, color = color, style = MaterialTheme.typography.labelSmall)
    }
}

// ── Thinking block ──────────────────────────────────────────────────────────

@Composable
private fun ThinkingBlock(text: String, open: Boolean, onToggle: () -> Unit) {
    // Only the reasoning header label comes from the strings.
    val s = LocalStrings.current
    // The block uses the sidebar fill and divider border, like tool and terminal cards.
    Surface(
        shape = RoundedCornerShape(10.dp),
        color = nimaySidebar,
        modifier = Modifier.fillMaxWidth().border(1.dp, nimayDivider, RoundedCornerShape(10.dp)),
    ) {
        // The header row and the collapsible text stack vertically.
        Column(horizontalAlignment = Alignment.Start) {
            // The whole header row is the tap target, and each tap calls onToggle, which the
            // parent uses to flip its state.
            Row(
                Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The header shows only a label, never a preview of the thinking text.
                Text(s.reasoning, style = MaterialTheme.typography.labelMedium, color = nimayTextSecondary)
                // Pushes the chevron to the right edge.
                Spacer(Modifier.weight(1f))
                // The icon has a null content description, so it is decorative and the header
                // label carries the meaning.
                Icon(OmpIcons.chevronDown, null, Modifier.size(16.dp), tint = nimayTextSecondary)
            }
            // Open fades and expands the text in, close fades and shrinks it out. While closed the
            // text is not composed.
            AnimatedVisibility(
                visible = open,
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically(),
            ) {
                // The reasoning can be selected and copied.
                SelectionContainer {
                    // Monospace style, indented to line up with the header padding.
                    Text(
                        text = text,
                        style = monoStyle,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(start = 12.dp, end = 12.dp, bottom = 10.dp),
                    )
                }
            }
        }
    }
}

// ── Tool call card ──────────────────────────────────────────────────────────

@Composable
fun ToolCallCard(tool: ToolCallInfo) {
    // Card for a single tool call: a header with icon, label and status, a one- or two-line
    // argument preview while collapsed, and the result, pretty-printed, once the card is opened.
    val s = LocalStrings.current
    // Open state is keyed by tool id, so each call keeps its own expanded state.
    var open by remember(tool.id) { mutableStateOf(false) }
    // Only the exact state "running" shows the animated dots instead of a status label.
    val isRunning = tool.state == "running"
    // Either the error flag or state "error" counts as an error, so a call marked by either path
    // gets the red border and label.
    val isErr = tool.isError || tool.state == "error"
    // "unparsed" is a separate, grey state that error takes precedence over in both icon tint and
    // label.
    val isUnparsed = tool.state == "unparsed"

    // The border turns half-transparent red on error and stays the divider colour otherwise.
    Surface(
        shape = RoundedCornerShape(10.dp),
        color = nimaySidebar,
        modifier = Modifier.fillMaxWidth()
            .border(
                1.dp,
                if (isErr) nimayError.copy(alpha = 0.5f)
                else nimayDivider,
                RoundedCornerShape(10.dp),
            ),
    ) {
        // Header, preview and detail stack inside 12/9 dp padding.
        Column(Modifier.padding(horizontal = 12.dp, vertical = 9.dp), horizontalAlignment = Alignment.Start) {
            // Header
            Row(
                Modifier.fillMaxWidth().clickable { open = !open },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The icon is chosen from the tool name. Its tint is red for errors, grey for
                // unparsed and accent otherwise.
                Icon(
                    toolIcon(tool.name), null, Modifier.size(16.dp),
                    tint = when {
                        // Error is tested before unparsed, so an errored call is always red.
                        isErr -> nimayError
                        // Unparsed calls get the grey secondary tint.
                        isUnparsed -> nimayTextSecondary
                        else -> nimayAccent
                    },
                )
                // weight(1f, fill = false) lets a long label shrink and be cut to one line, but a
                // short label does not stretch.
                Text(
                    toolLabel(tool),
                    style = MaterialTheme.typography.labelMedium,
                    color = nimayTextPrimary,
                    maxLines = 1,
                    modifier = Modifier.weight(1f, fill = false),
                )
                // Takes the remaining width, pushing the status and chevron to the right edge.
                Spacer(Modifier.weight(1f))
                // A running call shows dots. Any other state shows a text status.
                if (isRunning) {
                    // Dots stand in for the status text while the tool runs.
                    TypingDots(color = nimayAccent)
                } else {
                    // Status text: error first, then unparsed, and any other state reads as done.
                    Text(
                        when {
                            // Error label, drawn in the theme error colour.
                            isErr -> s.toolError
                            // Unparsed label.
                            isUnparsed -> s.toolUnparsed
                            else -> s.toolDone
                        },
                        style = MaterialTheme.typography.labelSmall,
                        color = if (isErr) MaterialTheme.colorScheme.error
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The chevron is drawn the same way whether the card is open or closed.
                Icon(OmpIcons.chevronDown, null, Modifier.size(16.dp), tint = nimayTextSecondary)
            }

            // Args preview
            val argsPreview = toolSummary(tool)
            // The preview shows only while collapsed, so it never repeats above the full result.
            if (argsPreview.isNotBlank() && !open) {
                // Small gap between header and preview.
                Spacer(Modifier.size(4.dp))
                // Monospace at 11.5 sp, at most two lines. The 23 dp start indent lines the
                // preview up with the label past the 16 dp icon and 8 dp gap.
                Text(
                    argsPreview,
                    style = monoStyle.copy(fontSize = 11.5.sp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 2,
                    modifier = Modifier.padding(start = 23.dp),
                )
            }

            // Expanded detail
            AnimatedVisibility(visible = open) {
                // The expanded result can be selected and copied.
                SelectionContainer {
                    // The expanded view shows only the result, passed through pretty, not the
                    // arguments.
                    Text(
                        text = pretty(tool.result),
                        style = monoStyle,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(top = 8.dp),
                    )
                }
            }
        }
    }
}

/**
 * First match wins, and matching is case-sensitive substring search. So "shell_read" gets the
 * terminal icon, and "edit_list" gets the pencil instead of the checklist.
 */
@Composable
private fun toolIcon(name: String): ImageVector = when {
    // Shell-like names get the terminal icon.
    name.contains("bash") || name.contains("shell") || name.contains("terminal") -> OmpIcons.terminal
    // Editing names get the pencil.
    name.contains("write") || name.contains("edit") || name.contains("patch") -> OmpIcons.pencil
    // Reading and searching names get the search icon.
    name.contains("read") || name.contains("grep") || name.contains("search") -> Icons.Default.Search
    name.contains("list") || name.contains("todo") -> OmpIcons.checklist
    else -> OmpIcons.sparkle
}

/**
 * Builds the header label as the name, with the intent appended after " · " when one is present.
 */
@Composable
private fun toolLabel(tc: ToolCallInfo): String {
    // A blank name falls back to a fixed literal, the same one ToolResultMessage uses.
    val base = tc.name.ifBlank { "verktøy" }
    // The intent is cut to its first 60 characters. For name "bash" and intent "list files" the
    // label is "bash · list files".
    return if (tc.intent.isNotBlank()) "$base · ${tc.intent.take(60)}" else base
}

/**
 * Picks one argument to preview. For a JSON object, the first present key in the order command,
 * path, file_path, query, url, pattern wins.
 */
private fun toolSummary(tc: ToolCallInfo): String {
    // No arguments means no preview line at all.
    if (tc.args.isBlank()) return ""
    // Any parse failure drops to the catch below, so malformed arguments still show their raw
    // prefix.
    return try {
        // The raw args string is parsed as JSON.
        val json = JsonParser.parseString(tc.args)
        // Arrays and primitives have no named keys, so they take the raw-prefix fallback.
        if (json.isJsonObject) {
            // Treat the parsed JSON as an object so keys can be tested in turn.
            val o = json.asJsonObject
            // For {"path":"a","command":"ls"}, command is tested before path, so the preview is
            // the command value.
            when {
                // Command wins over every other key.
                o.has("command") -> o.str("command")
                // Path comes next.
                o.has("path") -> o.str("path")
                // Then file_path.
                o.has("file_path") -> o.str("file_path")
                // Then query.
                o.has("query") -> o.str("query")
                // Then url.
                o.has("url") -> o.str("url")
                // Pattern is the last named key. An object with none of these keys shows its first
                // 120 raw characters.
                o.has("pattern") -> o.str("pattern")
                else -> tc.args.take(120)
            }
        } else tc.args.take(120)
    } catch (_: Exception) { tc.args.take(120) }
}

/**
 * JSON objects and arrays are re-serialised with indentation. Primitives are returned as the raw
 * input, not as Gson's rendering.
 */
internal fun pretty(raw: String): String = try {
    // Parsing may throw on malformed input, and the catch then returns the raw text.
    val el = JsonParser.parseString(raw)
    // Only containers gain from indentation, so anything else passes through unchanged.
    if (el.isJsonObject || el.isJsonArray) {
        // A new pretty-printing Gson instance is built on every call.
        GsonBuilder().setPrettyPrinting().create().toJson(el)
    } else raw
} catch (_: Exception) { raw }

internal fun clamp(text: String): String =
    if (text.length > MAX_EXPAND_CHARS) text.take(MAX_EXPAND_CHARS) + "\n… (avkortet)" else text

// ── Tool result message (role=tool) ─────────────────────────────────────────

@Composable
internal fun ToolResultMessage(message: ChatMessage) {
    // Reached only by tool replies that foldToolResults left in the list, either because they have
    // no call id or because no message declared their call. The name falls back to the same
    // literal as toolLabel.
    val toolName = message.toolName.ifBlank { "verktøy" }
    // A ToolCallInfo is built from the message so the reply can reuse the card layout. Its id is
    // the message id, its state and error flag come from isError, and its result is the message
    // text.
    val syntheticTc = ToolCallInfo(
        id = message.id,
        name = toolName,
        state = if (message.isError) "error" else "done",
        result = message.text,
        isError = message.isError,
    )
    // Any field not set above takes the default from ToolCallInfo's constructor.
    ToolCallActivityCard(syntheticTc)
}

// ── Terminal message ────────────────────────────────────────────────────────

@Composable
internal fun TerminalMessage(message: ChatMessage) {
    // Terminal output is shown at full width, in monospace, on the same fill and border as tool
    // cards.
    Surface(
        shape = RoundedCornerShape(10.dp),
        color = nimaySidebar,
        modifier = Modifier.fillMaxWidth()
            .border(1.dp, nimayDivider, RoundedCornerShape(10.dp)),
    ) {
        // The output can be selected for copying.
        SelectionContainer {
            // The text is shown as is, with no markdown and no pretty-printing.
            Text(text = message.text, style = monoStyle)
        }
    }
}

// ── System message ──────────────────────────────────────────────────────────

@Composable
internal fun SystemMessage(message: ChatMessage) {
    // The caption is centred, with 20 dp side insets so it stays narrower than the bubbles.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        // Small, slightly faded text with no bubble behind it.
        Text(
            text = message.text,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f),
        )
    }
}

// ── Shared: Typing dots animation ───────────────────────────────────────────

@Composable
fun TypingDots(color: Color = MaterialTheme.colorScheme.primary) {
    // One shared infinite transition drives all three dots, so they stay in step with each other.
    val infinite = rememberInfiniteTransition(label = "dots")
    // Three 5 dp dots, 4 dp apart.
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // i runs 0, 1, 2, one animated alpha per dot.
        for (i in 0..2) {
            // Each dot's alpha swings from 0.25 to 1 and back over 620 ms. The start delays of 0,
            // 150 and 300 ms make the pulse travel from left to right.
            val alpha by infinite.animateFloat(
                initialValue = 0.25f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(620, delayMillis = i * 150),
                    repeatMode = RepeatMode.Reverse,
                ),
                label = "dot$i",
            )
            // Each dot is a clipped circle filled with the colour at its current alpha.
            Box(
                Modifier
                    .size(5.dp)
                    .clip(CircleShape)
                    .background(color.copy(alpha = alpha))
            )
        }
    }
}

/**
 * The standalone indicator row that MessageList appends while typing: the accent dots and the
 * working label in a pill.
 */
@Composable
private fun TypingRow() {
    // The outer row fills the width, while the pill inside only wraps its content.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The pill uses the same sidebar fill and divider border as the cards, with 12 dp corners.
        Row(
            Modifier.clip(RoundedCornerShape(12.dp))
                .background(nimaySidebar)
                .border(1.dp, nimayDivider, RoundedCornerShape(12.dp))
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Same accent dots as the streaming row inside assistant messages.
            TypingDots(color = nimayAccent)
            // The same working label is used for the streaming row in assistant messages.
            Text(LocalStrings.current.working, style = MaterialTheme.typography.labelSmall, color = nimayTextSecondary)
        }
    }
}

private fun Color.isLight(): Boolean =
    red * 0.2126f + green * 0.7152f + blue * 0.0722f > 0.5f
