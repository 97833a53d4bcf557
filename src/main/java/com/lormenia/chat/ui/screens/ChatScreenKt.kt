/*
 * Renders the chat screen: a header with model and context info, status banners, the message
 * timeline and a composer, all inside a slide-in sessions drawer, with sheets and dialogs drawn on
 * top. ChatScreen keeps only view-local state: the draft, which sheet or dialog is open, and
 * whether the timeline follows new output. Everything else arrives in RepoState, and every user
 * action leaves through a callback. Two snapshotFlow collectors and a keyed effect decide when the
 * list jumps to its end, with tailFingerprint catching a last message that grows in place and
 * scrollToLatest landing on its true bottom. Send and queue both split attachments into image data
 * URLs and file uploads, then clear the draft and the attachments.
 */
package com.lormenia.chat.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.lormenia.chat.data.ActiveBridgeSession
import com.lormenia.chat.data.ChatMessage
import com.lormenia.chat.data.ChatRepository
import com.lormenia.chat.data.ModelInfo
import com.lormenia.chat.data.RepoState
import com.lormenia.chat.data.SessionSummary
import com.lormenia.chat.data.UiRequest
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.components.ApprovalSheet
import com.lormenia.chat.ui.components.AttachSheet
import com.lormenia.chat.ui.components.Attachment
import com.lormenia.chat.ui.components.Composer
import com.lormenia.chat.ui.components.DeleteDialog
import com.lormenia.chat.ui.components.EditMessageDialog
import com.lormenia.chat.ui.components.ExportChatChip
import com.lormenia.chat.ui.components.MessageList
import com.lormenia.chat.ui.components.ModelSheet
import com.lormenia.chat.ui.components.OmpIcons
import com.lormenia.chat.ui.components.PinMessageChip
import com.lormenia.chat.ui.components.RenameDialog
import com.lormenia.chat.ui.components.ResourceMonitorChip
import com.lormenia.chat.ui.components.TerminalSheet
import com.lormenia.chat.ui.components.TokenIndicator
import com.lormenia.chat.ui.components.shortModel
import com.lormenia.chat.ui.theme.VariantColors

import kotlinx.coroutines.launch

/**
 * Never changes RepoState itself; each action goes out through a parameter callback and comes back
 * as new state on a later recomposition. Callbacks with defaults may be omitted by callers, the
 * others must be supplied. platform, onSessionFilter, fetchActiveBridgeSession, showBridgeSession
 * and the session callbacks are only forwarded to the drawer's sidebar.
 */
@Composable
fun ChatScreen(
    state: RepoState,
    attachments: List<Attachment>,
    onAttachmentsChange: (List<Attachment>) -> Unit,
    showThinking: Boolean,
    speechText: String?,
    onSpeechConsumed: () -> Unit,
    onBack: () -> Unit,
    onSend: (String, List<String>, List<ChatRepository.Upload>) -> Unit,
    onQueue: (String, List<String>, List<ChatRepository.Upload>) -> Unit = { _, _, _ -> },
    onStop: () -> Unit,
    onRegenerate: (String) -> Unit,
    onEditResend: (String, String) -> Unit,
    onAnswer: (UiRequest, String, Boolean, Boolean) -> Unit,
    onAnswers: (UiRequest, List<Pair<String, List<String>>>) -> Unit,
    onModel: (ModelInfo) -> Unit,
    onRename: (String) -> Unit,
    onArchive: () -> Unit,
    onDelete: () -> Unit,
    onNewChat: () -> Unit,
    onOpenSettings: () -> Unit,
    onClearChat: () -> Unit = {},
    onCompact: () -> Unit = {},
    onUndo: () -> Unit = {},
    onFork: () -> Unit = {},
    onToggleFullscreen: () -> Unit = {},
    resourceMonitorEnabled: Boolean = false,
    onLoadResources: () -> Unit = {},
    compactMode: Boolean = false,
    onExportChat: (Int) -> Unit = {},
    showBanner: Boolean = false,
    onTogglePinMessage: (String) -> Unit = {},
    onPinnedMessageClicked: (String) -> Unit = {},
    onLogout: () -> Unit = {},
    onUpdate: () -> Unit = {},
    platform: String = "PC",
    fetchActiveBridgeSession: suspend () -> ActiveBridgeSession? = { null },
    showBridgeSession: Boolean = true,
    onLogin: (String) -> Unit = {},
    onReconnect: () -> Unit,
    onReloadModels: () -> Unit,
    onClearTerminal: () -> Unit,
    onTerminal: (String) -> Unit,
    onPickPhoto: () -> Unit,
    onPickCamera: () -> Unit,
    onPickFile: () -> Unit,
    onVoice: () -> Unit,
    onVoiceCall: () -> Unit,
    onToast: (String) -> Unit,
    onOpenSession: (SessionSummary) -> Unit = {},
    onShareSession: (SessionSummary) -> Unit = {},
    onPinSession: (SessionSummary, Boolean) -> Unit = { _, _ -> },
    onDeleteSession: (SessionSummary) -> Unit = {},
    onSearch: (String) -> Unit = {},
    onExport: (String) -> Unit = {},
    onSessionFilter: (String) -> Boolean = { false },
) {
    val strings = LocalStrings.current
    val colors = MaterialTheme.colorScheme
    val haptic = LocalHapticFeedback.current
    // The scope belongs to this composition. It runs drawer open and close and tap-triggered
    // scrolls, so those coroutines end when the screen leaves composition.
    val scope = rememberCoroutineScope()

    // Draft text of the composer, local to this screen.
    var draft by remember { mutableStateOf("") }
    // Each flag shows one sheet or dialog further down. The flags are independent of each other,
    // and each is reset by its own dismiss lambda.
    var menuOpen by remember { mutableStateOf(false) }
    var modelOpen by remember { mutableStateOf(false) }
    var attachOpen by remember { mutableStateOf(false) }
    var terminalOpen by remember { mutableStateOf(false) }
    // Non-null while the edit dialog is open. It holds the message whose id is passed to
    // onEditResend.
    var editTarget by remember { mutableStateOf<ChatMessage?>(null) }
    var renameOpen by remember { mutableStateOf(false) }
    var deleteOpen by remember { mutableStateOf(false) }
    var todosOpen by remember { mutableStateOf(false) }
    val drawerState = rememberDrawerState(DrawerValue.Closed)

    // System back closes the open drawer first.
    BackHandler(drawerState.isOpen) { scope.launch { drawerState.close() } }

    // Composer speech transcript: append dictated text into the draft.
    LaunchedEffect(speechText) {
        // The effect reruns only when speechText changes. Null or blank input adds nothing, but
        // onSpeechConsumed is still called every time, which lets the caller clear speechText so
        // the same phrase dictated twice still counts as a change.
        val transcript = speechText?.trim() ?: ""
        if (transcript.isNotEmpty()) {
            // Example: draft "hi there  " and speechText " ok " give "hi there ok". With a blank
            // draft the result is just "ok", and the draft's whitespace is dropped.
            draft = if (!draft.isBlank()) "${draft.trimEnd()} $transcript" else transcript
        }
        onSpeechConsumed()
    }

    val listState = rememberLazyListState()

    // Stick-to-bottom: follow the live edge; scrolling away pauses following,
    // reaching the bottom again re-enables it. The scroll arrow always jumps to latest.
    var autoFollow by remember { mutableStateOf(true) }
    // Pinned messages float to the top, the rest follow in timestamp order.
    val displayMessages = remember(state.messages, state.pinnedMessageIds) {
        // Booleans order false before true, so compareByDescending puts pinned ids first, and ties
        // are then ordered by ascending timestamp. Example: A(t=1), B(t=2, pinned), C(t=3) become
        // B, A, C. The list is re-sorted only when the message list or the pinned-id collection
        // changes.
        state.messages.sortedWith(
            compareByDescending<ChatMessage> { state.pinnedMessageIds.contains(it.id) }.thenBy { it.timestamp }
        )
    }
    // Looks the id up in displayMessages, the same list handed to MessageList, so the pinned-first
    // order is already reflected in the index. An unknown id leaves the list where it is.
    val scrollToMessage: (String) -> Unit = { messageId ->
        val idx = displayMessages.indexOfFirst { it.id == messageId }
        if (idx >= 0) scope.launch { listState.animateScrollToItem(idx) }
    }
    // derivedStateOf makes the screen recompose only when this boolean flips, not on every
    // scrolled pixel.
    val canScroll by remember { derivedStateOf { listState.canScrollForward } }
    // New session → start following its latest messages again.
    LaunchedEffect(state.sessionFile) { autoFollow = true }
    // A manual drag pauses following; a fling that settles back at the bottom re-enables it.
    LaunchedEffect(listState) {
        // Set only once a scroll has been seen, so the idle value snapshotFlow emits on start
        // leaves autoFollow alone.
        var dragged = false
        snapshotFlow { listState.isScrollInProgress }
            .collect { scrolling ->
                if (scrolling) {
                    // isScrollInProgress reports any scroll the state runs, not only finger drags,
                    // so following pauses for the duration of any scroll.
                    dragged = true
                    autoFollow = false
                } else if (dragged) {
                    dragged = false
                    // When scrolling stops, following resumes only if nothing lies below. Stopping
                    // mid-list leaves it off; settling at the bottom turns it back on.
                    autoFollow = !listState.canScrollForward
                }
            }
    }
    LaunchedEffect(listState) {
        // A separate path that can only turn following on. Whenever the list reaches its end, for
        // example because content shrank, autoFollow becomes true even though no scroll ended.
        snapshotFlow { listState.canScrollForward }
            .collect { canForward -> if (!canForward) autoFollow = true }
    }
    // Follow on count changes, streaming state changes and in-place growth of the last message.
    val tailKey = remember(state.messages) { tailFingerprint(state.messages.lastOrNull()) }
    // A change in any key restarts the effect, and the jump is instant so a stream of updates does
    // not pile up animations. tailKey example: timestamp 1000 and id hash 7 give 1000 xor 7 =
    // 1007, then ×31 = 31217, plus a text length of 12 = 31229. Growing to 20 characters gives
    // 31237, a new key. A null message gives 0.
    LaunchedEffect(state.messages.size, state.streaming, tailKey) {
        if (autoFollow && state.messages.isNotEmpty()) listState.scrollToLatest(animate = false)
    }

    // Used as the composer's send action. If the trimmed draft is empty and there are no
    // attachments, nothing happens, not even haptics. Attachments alone are enough to send with
    // empty text.
    val send = {
        val text = draft.trim()
        if (text.isNotEmpty() || attachments.isNotEmpty()) {
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            // Images become data URLs, for example mime image/png gives
            // "data:image/png;base64,<payload>". Every other attachment becomes an Upload that
            // keeps its name, mime and base64.
            val imgs = attachments.filter { it.isImage }
                .map { "data:${it.mime};base64,${it.base64}" }
            val files = attachments.filter { !it.isImage }
                .map { ChatRepository.Upload(it.name, it.mime, it.base64) }
            onSend(text, imgs, files)
            // The draft and attachments are cleared only on this branch, after onSend returns.
            draft = ""
            onAttachmentsChange(emptyList())
        }
    }

    // The whole screen, shown as the drawer's body.
    val chatContent = @Composable {
    // The bottom padding uses the union of the IME and navigation-bar insets, which is the larger
    // of the two. So the composer sits above the keyboard while it is open and above the
    // navigation bar otherwise.
    Column(
        Modifier
            .fillMaxSize()
            .background(VariantColors.background)
            .statusBarsPadding()
            .windowInsetsPadding(WindowInsets.ime.union(WindowInsets.navigationBars)),
    ) {
        // ── Header ─────
        Row(
            Modifier
                .fillMaxWidth()
                .height(52.dp)
                .padding(start = 4.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Opening the drawer is a suspending animation, hence the launch in the remembered
            // scope.
            IconButton(onClick = { scope.launch { drawerState.open() } }, Modifier.size(44.dp)) {
                Text(strings.menu)
            }
            Column(
                Modifier
                    .weight(1f)
                    .padding(horizontal = 4.dp),
                verticalArrangement = Arrangement.Center,
            ) {
                Text(
                    strings.displayTitle(state.title),
                    style = MaterialTheme.typography.titleMedium,
                    color = VariantColors.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // A tap first asks for a model reload, then opens ModelSheet, which reads
                // state.models when it recomposes.
                Row(
                    Modifier.clip(RoundedCornerShape(6.dp)).clickable {
                        onReloadModels(); modelOpen = true
                    },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Falls back to the localized model label when there is no model or shortModel
                    // yields a blank string.
                    Text(
                        shortModel(state.chat.model?.name.orEmpty()).ifBlank { strings.model },
                        color = VariantColors.textSecondary,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    Icon(
                        OmpIcons.chevronDown, null,
                        Modifier.size(12.dp),
                        tint = VariantColors.textSecondary,
                    )
                    // Context-window usage next to the model.
                    if (state.chat.contextWindow > 0 || state.chat.contextTokens > 0) {
                        // Shown when either count is positive, so a known window with zero tokens
                        // used still appears.
                        TokenIndicator(state.chat.contextTokens, state.chat.contextWindow)
                    }
                }
            }
            // Resource-monitor chip, active when the monitor is enabled.
            ResourceMonitorChip(
                state.resources, resourceMonitorEnabled, onLoadResources,
                Modifier.padding(end = 4.dp),
            )
            // Export-chat chip.
            ExportChatChip(
                strings, onExportChat, onToast,
                Modifier.padding(end = 4.dp),
            )
            // Pin-message chip: lists pinned messages and scrolls to one.
            PinMessageChip(
                strings, state.pinnedMessageIds, state.messages,
                onTogglePinMessage,
                { messageId ->
                    scrollToMessage(messageId)
                    // The local scroll is launched before the caller hears about the click.
                    onPinnedMessageClicked(messageId)
                },
                onToast,
                Modifier.padding(end = 4.dp),
            )
            IconButton(onNewChat, Modifier.size(40.dp)) { Text(strings.newChat) }
            Box {
                // Each menu item closes the menu before acting. Rename, terminal and delete only
                // set a flag so their dialog or sheet appears below; settings and archive call
                // their callbacks directly.
                IconButton({ menuOpen = true }, Modifier.size(40.dp)) { Text(strings.more) }
                DropdownMenu(menuOpen, { menuOpen = false }) {
                    DropdownMenuItem(text = { Text(strings.settings) }, onClick = { menuOpen = false; onOpenSettings() })
                    DropdownMenuItem(text = { Text(strings.archive) }, onClick = { menuOpen = false; onArchive() })
                    DropdownMenuItem(text = { Text(strings.rename) }, onClick = { menuOpen = false; renameOpen = true })
                    DropdownMenuItem(text = { Text(strings.terminal) }, onClick = { menuOpen = false; terminalOpen = true })
                    DropdownMenuItem(text = { Text(strings.delete) }, onClick = { menuOpen = false; deleteOpen = true })
                }
            }
        }

        // ── Todo strip ───
        // The agent's live plan above the timeline.
        if (state.todos.isNotEmpty()) {
            TodoStrip(state.todos, todosOpen) { todosOpen = !todosOpen }
        }

        // ── Disconnected banner ────
        if (!state.connected) {
            // The whole banner text is the tap target for onReconnect. The banner disappears once
            // state.connected is true again.
            Surface(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 4.dp)
                    .border(1.dp, VariantColors.error.copy(alpha = 0.3f), RoundedCornerShape(10.dp)),
                RoundedCornerShape(10.dp),
                color = VariantColors.error.copy(alpha = 0.15f),
            ) {
                Text(
                    strings.reconnecting,
                    Modifier
                        .clickable { onReconnect() }
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    color = VariantColors.textPrimary,
                )
            }
        }
        // Read-only session banner.
        if (state.readOnly) {
            // Offers a new chat through the same onNewChat as the header button. Composer input is
            // not disabled by this flag.
            Surface(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 4.dp)
                    .border(1.dp, VariantColors.accent.copy(alpha = 0.35f), RoundedCornerShape(10.dp)),
                RoundedCornerShape(10.dp),
                color = VariantColors.accent.copy(alpha = 0.14f),
            ) {
                Row(
                    Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(strings.readOnly, color = VariantColors.textPrimary, style = MaterialTheme.typography.labelMedium)
                    TextButton(onClick = onNewChat) { Text(strings.newChat) }
                }
            }
        }

        // ── Timeline ───────────────
        Box(Modifier.weight(1f)) {
        if (state.messages.isEmpty()) {
            // EmptyChat's callback replaces the draft outright instead of appending to it.
            EmptyChat(state.cwd, state.streaming, state.streamingStartedAt) { draft = it }
        } else {
            // Receives displayMessages rather than state.messages, so pinned messages are listed
            // first.
            MessageList(
                displayMessages, state.streaming, showThinking, listState,
                onRegenerate,
                { editTarget = it },
                onTogglePinMessage,
                state.pinnedMessageIds,
                // fillMaxSize gives the list a real viewport.
                Modifier.fillMaxSize(),
            )
        }
        // Scroll-to-latest arrow: visible while the list can scroll further down.
        if (canScroll && state.messages.isNotEmpty()) {
            // Shown whenever the list can scroll down, regardless of autoFollow. Because reaching
            // the end turns autoFollow on, tapping the arrow also resumes following.
            Box(
                Modifier.align(Alignment.BottomEnd).padding(end = 14.dp, bottom = 10.dp)
            ) {
                Surface(
                    modifier = Modifier
                        .size(36.dp)
                        .border(1.dp, VariantColors.divider, CircleShape)
                        .clip(CircleShape)
                        .clickable {
                            scope.launch { listState.scrollToLatest(animate = true) }
                        },
                    shape = CircleShape,
                    color = VariantColors.surfaceElevated,
                ) {
                    Icon(OmpIcons.chevronDown, strings.scrollToLatest, tint = VariantColors.textSecondary)
                }
            }
        }
        } // end timeline Box

        // ── Composer ───────────
        // No own `imePadding()` here: the root column already pads by `WindowInsets.ime`.
        Composer(
            draft, { draft = it },
            state.streaming, attachments,
            state.connected,
            { idx -> onAttachmentsChange(attachments.filterIndexed { i, _ -> i != idx }) },
            send,
            {
                // The queue action: the same split into image data URLs and uploads as send,
                // handed to onQueue instead, after which the draft and attachments are cleared.
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                val text = draft.trim()
                if (text.isNotEmpty() || attachments.isNotEmpty()) {
                    val imgs = attachments.filter { it.isImage }
                        .map { "data:${it.mime};base64,${it.base64}" }
                    val files = attachments.filter { !it.isImage }
                        .map { ChatRepository.Upload(it.name, it.mime, it.base64) }
                    onQueue(text, imgs, files)
                    draft = ""
                    onAttachmentsChange(emptyList())
                }
            },
            {
                // Stop gives the same long-press haptic before handing off to onStop.
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                onStop()
            },
            { attachOpen = true },
            onVoice,
            onVoiceCall,
        )
    }
    } // end chatContent

    // Sessions sidebar as a slide-in drawer over the chat.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet(
                drawerContainerColor = VariantColors.surface,
                modifier = Modifier.width(320.dp),
            ) {
                // The sidebar gets drawerState and the scope directly. Its onOpenModels opens this
                // screen's ModelSheet by setting the same flag as the header model label.
                App.SidebarColumn(
                    state, drawerState, scope, platform = platform,
                    onOpen = onOpenSession, onShare = onShareSession,
                    onPin = onPinSession, onDelete = onDeleteSession,
                    onNew = onNewChat, onSearch = onSearch, onExport = onExport,
                    filter = onSessionFilter, onLogin = onLogin, onLogout = onLogout,
                    onUpdate = onUpdate, onReloadModels = onReloadModels,
                    onOpenSettings = onOpenSettings, onClearChat = onClearChat,
                    onCompact = onCompact, onUndo = onUndo, onFork = onFork,
                    onToggleFullscreen = onToggleFullscreen, onReconnect = onReconnect,
                    fetchActiveBridgeSession = fetchActiveBridgeSession,
                    showBridgeSession = showBridgeSession,
                    onOpenModels = { modelOpen = true },
                )
            }
        },
        content = chatContent,
    )

    // Bottom sheets and dialogs presented over the chat.
    if (modelOpen) ModelSheet(state.models, state.chat.model, state.modelUsageCounts, onModel) { modelOpen = false }
    // These sheets are composed after the drawer, so they draw above it. Each one closes through
    // its trailing lambda, which resets its own flag.
    if (attachOpen) AttachSheet(onPickPhoto, onPickCamera, onPickFile, onVoice) { attachOpen = false }
    // The terminal sheet shows state.terminal and sends each command to onTerminal. Closing it
    // leaves the terminal contents alone; only onClearTerminal clears them.
    if (terminalOpen) TerminalSheet(state.terminal, state.terminalEnabled, { command -> onTerminal(command) }, onClearTerminal) { terminalOpen = false }
    // Edit & Resend.
    editTarget?.let { target ->
        EditMessageDialog(target.text, { text -> onEditResend(target.id, text); editTarget = null }) { editTarget = null }
    }
    // Rename calls onRename before closing. Delete closes the dialog first and then calls
    // onDelete.
    if (renameOpen) RenameDialog(state.title, { onRename(it); renameOpen = false }) { renameOpen = false }
    if (deleteOpen) DeleteDialog(state.title, { deleteOpen = false; onDelete() }) { deleteOpen = false }
    // Pending approval / input request.
    state.request?.let { request ->
        ApprovalSheet(
            request,
            { option, remember, allow -> onAnswer(request, option, remember, allow) },
            { answers -> onAnswers(request, answers) },
            {},
        )
    }
}

/**
 * Fingerprint of the newest message, so the follow-tail effect also reacts when the last
 * message changes in place without the message count changing.
 */
private fun tailFingerprint(message: ChatMessage?): Long =
    if (message == null) 0L else 31L * (message.timestamp xor message.id.hashCode().toLong()) + message.text.length

/**
 * Scroll the list to the end of its latest item; [animate] selects a smooth scroll.
 */
private suspend fun LazyListState.scrollToLatest(animate: Boolean) {
    // An empty list returns at once. Otherwise the target is the last index, for example 5 items
    // give index 4.
    if (layoutInfo.totalItemsCount <= 0) return
    val last = layoutInfo.totalItemsCount - 1
    // A huge offset lands on the real end of the last item, then the tail is re-landed
    // for a few frames while the last item's layout settles.
    if (animate) {
        // An Int.MAX_VALUE offset asks for a position far past the item's top; the lazy list
        // clamps at its scrollable end, so a tall last item shows its bottom edge rather than its
        // top.
        animateScrollToItem(last, Int.MAX_VALUE)
    } else {
        scrollToItem(last, Int.MAX_VALUE)
    }
    // Three passes, each waiting one frame, then re-reading the item count in case items arrived
    // and instantly re-landing on the end. These passes never animate, even when animate was true.
    repeat(3) {
        withFrameNanos { }
        val i = layoutInfo.totalItemsCount - 1
        if (i >= 0) scrollToItem(i, Int.MAX_VALUE)
    }
}
