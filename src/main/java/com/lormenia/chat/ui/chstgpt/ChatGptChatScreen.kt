/*
 * Builds the Compose chat screen: a header, the message list or an empty-state prompt, a read-only
 * notice, the draft composer, and modal sheets and dialogs layered on top. ChatGptChatScreen reads
 * everything it shows from RepoState and sends every user action out through caller-supplied
 * callbacks. It keeps only local UI state: the draft text, which sheet is open, the message being
 * edited, and two flags for following and jumping to the list end. Auto-scroll works through
 * snapshot collectors that watch whether the list is at its end, plus effects that scroll down
 * when messages grow during a reply or when the session changes. GptTopBar, GptEmptyState and
 * GptSuggestionRow hold no state and only render what they are given.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.outlined.EditNote
import androidx.compose.material.icons.outlined.Explore
import androidx.compose.material.icons.outlined.Lightbulb
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.Terminal
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.lormenia.chat.data.ChatMessage
import com.lormenia.chat.data.ChatRepository
import com.lormenia.chat.data.ModelInfo
import com.lormenia.chat.data.RepoState
import com.lormenia.chat.data.UiRequest
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.components.Attachment
import com.lormenia.chat.ui.components.EditMessageDialog
import com.lormenia.chat.ui.components.TypingDots
import com.lormenia.chat.ui.components.shortModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * The screen only reads `state` and never modifies it; every change goes out through the
 * callbacks. `speech` and `onSpeechConsumed` default to null and a no-op, so callers without
 * dictation can leave them out.
 */
@Composable
fun ChatGptChatScreen(
    state: RepoState,
    attachments: List<Attachment>,
    keepScreenOnDuringChat: Boolean,
    pcName: String,
    onAttachmentsChange: (List<Attachment>) -> Unit,
    onOpenDrawer: () -> Unit,
    onSend: (
        text: String,
        images: List<String>,
        files: List<ChatRepository.Upload>,
    ) -> Unit,
    onQueue: (
        text: String,
        images: List<String>,
        files: List<ChatRepository.Upload>,
    ) -> Unit,
    onStop: () -> Unit,
    onRegenerate: (String) -> Unit,
    onEditResend: (String, String) -> Unit,
    onAnswer: (UiRequest, String?, Boolean?, Boolean) -> Unit,
    onAnswers: (UiRequest, List<Pair<String, List<String>>>) -> Unit,
    onModel: (ModelInfo) -> Unit,
    onNewChat: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenPcs: () -> Unit,
    onOpenActive: () -> Unit,
    onReloadModels: () -> Unit,
    onTogglePin: (String) -> Unit,
    onPickPhoto: () -> Unit,
    onPickCamera: () -> Unit,
    onPickFile: () -> Unit,
    onVoice: () -> Unit,
    onToast: (String) -> Unit,
    speech: String? = null,
    onSpeechConsumed: () -> Unit = {},
) {
    val c = LocalChatGptColors.current
    val strings = LocalStrings.current
    // Only the exact language value "en" gets the English label; any other value falls back to the
    // Norwegian text.
    val goToLatest = if (strings.lang == "en") "Go to newest" else "Gå til nyeste"
    val listState = androidx.compose.foundation.lazy.rememberLazyListState()
    val scope = rememberCoroutineScope()
    // The remember keys are sessionFile and cwd, so switching either one resets the draft to
    // empty, while other recompositions keep what the user has typed.
    var text by remember(
        state.sessionFile, state.cwd
    ) { mutableStateOf("") }
    // Dictated text is added to the end of the draft, then consumed.
    LaunchedEffect(speech) {
        val transcript = speech?.trim().orEmpty()
        // A null or blank transcript returns before onSpeechConsumed, so the caller keeps its
        // value. Example: draft "hello  " and speech " world " give "hello world".
        if (transcript.isEmpty()) return@LaunchedEffect
        text = if (text.isBlank()) transcript else "${text.trimEnd()} $transcript"
        onSpeechConsumed()
    }
    var attachOpen by remember { mutableStateOf(false) }
    var modelOpen by remember { mutableStateOf(false) }
    var showTokenDetails by remember { mutableStateOf(false) }
    val manager = LocalFocusManager.current
    var editTarget by remember { mutableStateOf<ChatMessage?>(null) }
    // Written by both snapshot collectors and by the jump button, and read by the auto-scroll
    // effect; it stays true while the user sits at the list end.
    var followsBottom by remember { mutableStateOf(true) }
    var showJump by remember { mutableStateOf(false) }
    val lastAssistant = state.messages.lastOrNull { it.isAssistant }
    // A reply counts as in progress if any of three flags is set: the last assistant message is
    // streaming, the repository is streaming, or the chat reports streaming.
    val isWorking = (lastAssistant?.streaming == true) ||
            state.streaming ||
            state.chat.isStreaming
    // An explicitly chosen model wins. Otherwise the model whose key has the highest usage count
    // is used, and maxByOrNull keeps the first entry on ties. With an empty usage map the inner
    // lookup yields null.
    val currentModel = state.chat.model
        ?: state.models.firstOrNull {
            it.key == state.modelUsageCounts.entries.maxByOrNull { usage -> usage.value }?.key
        }
    // The key changes when the message count, the last message's text length or the last id
    // changes, so tokens streaming into the last message re-run the scroll effect. Example:
    // "4:120:abc" becomes "4:135:abc" after 15 more characters.
    val messageScrollKey = "${state.messages.size}:${state.messages.lastOrNull()?.text?.length ?: 0}:${state.messages.lastOrNull()?.id.orEmpty()}"
    // Because isWorking is a key, the collector restarts when a reply starts and when it ends. The
    // 100 ms debounce ignores positions that pass by quickly during a fling.
    LaunchedEffect(listState, isWorking) {
        snapshotFlow { listState.isAtBottom() }
            .debounce(100)
            .collect { atBottom ->
                followsBottom = atBottom
            }
    }
    // The 60 ms wait lets the grown message be measured before scrolling. The effect scrolls only
    // while a reply is running and the user has not scrolled away.
    LaunchedEffect(messageScrollKey, isWorking, followsBottom) {
        if (isWorking && followsBottom) {
            delay(60)
            if (state.messages.isNotEmpty()) {
                listState.scrollToBottom()
            }
        }
    }

    // Also runs on first composition. The 80 ms wait gives the new session's messages a layout
    // pass before jumping to the end.
    LaunchedEffect(state.sessionFile) {
        if (state.messages.isNotEmpty()) {
            delay(80)
            listState.scrollToBottom()
        }
    }
    // A second, slower collector with distinctUntilChanged drives the jump button and also writes
    // followsBottom, so whichever collector emits last decides that flag.
    LaunchedEffect(listState) {
        snapshotFlow { !listState.isAtBottom() }
            .debounce(200)
            .distinctUntilChanged()
            .collect { away ->
                showJump = away
                followsBottom = !away
            }
    }

    // Does nothing when the draft is blank and there are no attachments. Image attachments become
    // data URLs, for example "data:image/png;base64,..." for mime image/png. All others become
    // Upload records. Afterwards the draft and attachments are cleared and focus is dropped.
    val sendNow: (queue: Boolean) -> Unit = { queue ->
        if (text.isNotBlank() || attachments.isNotEmpty()) {
            val images = attachments.filter { it.isImage }.map { "data:${it.mime};base64,${it.base64}" }
            val uploads = attachments.filter { !it.isImage }.map {
                ChatRepository.Upload(it.name, it.mime, it.base64)
            }
            if (queue) onQueue(text, images, uploads) else onSend(text, images, uploads)
            text = ""
            onAttachmentsChange(emptyList())
            manager.clearFocus()
        }
    }

    // imePadding lifts the whole column, composer included, above the on-screen keyboard.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(c.background)
            .imePadding(),
        horizontalAlignment = Alignment.Start
    ) {
        // A blank title falls back to strings.newChat. When no model can be resolved, the label
        // shows strings.models instead of a model name.
        GptTopBar(
            title = state.title.takeIf { it.isNotBlank() } ?: strings.newChat,
            modelName = currentModel?.name?.shortModel() ?: strings.models,
            working = isWorking,
            pcName = pcName,
            contextTokens = state.chat.contextTokens,
            contextWindow = state.chat.contextWindow,
            contextPercent = state.chat.contextPercent,
            onMenu = onOpenDrawer,
            onModel = { modelOpen = true },
            onNewChat = onNewChat,
            onTokenDetails = { showTokenDetails = true }
        )

        Box(modifier = Modifier.weight(1f)) {
            // The empty state appears only with no messages and no busy repository. While busy
            // with zero messages, the list is shown instead.
            if (state.messages.isEmpty() && !state.busy) {
                GptEmptyState(
                    pcName = pcName,
                    connected = state.connected,
                    working = isWorking,
                    onSuggestion = { text = it }
                )
            } else {
                // The arguments are positional, so their order must match ChatGptMessageList's
                // parameters. The edit lambda stores the message, which opens EditMessageDialog
                // below.
                ChatGptMessageList(
                    state.messages,
                    isWorking,
                    listState,
                    keepScreenOnDuringChat,
                    state.pinnedMessageIds,
                    onRegenerate,
                    { editTarget = it },
                    onTogglePin,
                    Modifier.fillMaxSize()
                )
            }
            // Drawn over the list inside the Box. Tapping sets followsBottom before scrolling, so
            // auto-follow during a reply resumes after the jump.
            if (showJump) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 90.dp)
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(c.surfaceElevated)
                        .border(1.dp, c.divider, CircleShape)
                        .clickable {
                            scope.launch {
                                followsBottom = true
                                if (state.messages.isNotEmpty()) {
                                    listState.scrollToBottom()
                                }
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Filled.ArrowDownward, goToLatest, modifier = Modifier.size(20.dp), tint = c.textPrimary)
                }
            }
        }

        // Falls back to a fixed Norwegian sentence when readOnlyReason is blank.
        if (state.readOnly) {
            Text(
                text = state.readOnlyReason.ifBlank { "Denne samtalen er skrivebeskyttet." },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 22.dp, vertical = 4.dp),
                color = c.warning,
                style = MaterialTheme.typography.labelSmall
            )
        }

        // Positional arguments whose order must match ChatGptComposer's parameters. Removing an
        // attachment rebuilds the list without that index, so index 1 of [a, b, c] leaves [a, c].
        // Send and queue both go through sendNow.
        ChatGptComposer(
            text,
            { text = it },
            isWorking,
            isWorking,
            attachments,
            !state.readOnly,
            "",
            { index -> onAttachmentsChange(attachments.filterIndexed { i, _ -> i != index }) },
            { sendNow(false) },
            { sendNow(true) },
            onStop,
            { attachOpen = true },
            onVoice
        )
    }
    // Sheets and dialogs come after the Column so they draw above it. Each one closes by resetting
    // its own flag.
    if (attachOpen) {
        ChatGptAttachSheet(
            onPickPhoto,
            onPickCamera,
            onPickFile,
            onVoice,
            { attachOpen = false }
        )
    }
    if (modelOpen) {
        // Choosing a model reports it through onModel and then closes the sheet. Dismissing only
        // closes it.
        ChatGptModelSheet(
            state.models,
            state.chat.model,
            state.modelUsageCounts,
            state.busy,
            onReloadModels,
            {
                onModel(it)
                modelOpen = false
            },
            { modelOpen = false }
        )
    }
    if (showTokenDetails) {
        // Shows the context figures from state.chat on demand, opened from the token ring in the
        // top bar.
        Dialog(onDismissRequest = { showTokenDetails = false }) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(c.surfaceElevated)
                    .border(1.dp, c.divider, RoundedCornerShape(16.dp))
                    .padding(20.dp)
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            "Tokenbruk",
                            color = c.textPrimary,
                            style = MaterialTheme.typography.titleMedium
                        )
                        TextButton(onClick = { showTokenDetails = false }) {
                            Text("Lukk", color = c.textSecondary)
                        }
                    }
                    Text("Aktiv PC: $pcName", color = c.textSecondary, style = MaterialTheme.typography.bodySmall)
                    Text(
                        "Aktiv modell: ${state.chat.model?.name ?: "Ikke tilgjengelig"}",
                        color = c.textSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                    Text(
                        "Brukt kontekst: ${"%,d".format(state.chat.contextTokens).replace(',', ' ')} / ${"%,d".format(state.chat.contextWindow).replace(',', ' ')} tokens",
                        color = c.textSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                    Text(
                        "Kontekstprosent: ${"%.1f".format(state.chat.contextPercent).replace('.', ',')} %",
                        color = c.textSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                    Text(
                        "Utvidet statistikk er ikke tilgjengelig fra OMP.",
                        color = c.textTertiary,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
    }
    // A pending request opens the approval sheet. Its third callback answers with no response
    // text, no session flag and fullAccess set to true.
    state.request?.let { activeRequest ->
        ChatGptApprovalSheet(
            activeRequest,
            { response, allowForSession, fullAccess ->
                onAnswer(
                    activeRequest,
                    response,
                    allowForSession,
                    fullAccess
                )
            },
            { activeAnswers -> onAnswers(activeRequest, activeAnswers) },
            { onAnswer(activeRequest, null, null, true) }
        )
    }
    // Saving resends using the target's id and the edited text, then clears editTarget. Dismissing
    // only clears it.
    editTarget?.let { target ->
        EditMessageDialog(
            target.text,
            { edited ->
                onEditResend(target.id, edited)
                editTarget = null
            },
            { editTarget = null }
        )
    }
}

/**
 * An empty list counts as being at the bottom. If items exist but none is visible yet, for example
 * before the first layout, it returns false. Otherwise the last item only needs to be partly
 * visible: with 10 items, a last visible index of 9 gives true, even when a tall final message
 * runs off screen.
 */
private fun LazyListState.isAtBottom(): Boolean {
    val info = layoutInfo
    if (info.totalItemsCount == 0) return true
    val lastVisible = info.visibleItemsInfo.lastOrNull() ?: return false
    return lastVisible.index >= info.totalItemsCount - 1
}

// Scrolls by a large offset so the list lands on its end whatever the item sizes are.
internal suspend fun LazyListState.scrollToBottom() {
    // Returns early on an empty list so no scroll is attempted.
    if (layoutInfo.totalItemsCount == 0) return
    scrollBy(1_000_000f)
}

/**
 * Header row: menu button, a centered title-and-model column that opens the model sheet, the token
 * ring, and the new-chat button. The PC name line and a divider sit below the row.
 */
@Composable
private fun GptTopBar(
    title: String,
    modelName: String,
    working: Boolean,
    pcName: String,
    contextTokens: Int,
    contextWindow: Int,
    contextPercent: Double,
    onMenu: () -> Unit,
    onModel: () -> Unit,
    onNewChat: () -> Unit,
    onTokenDetails: () -> Unit = {},
) {
    val c = LocalChatGptColors.current
    val strings = LocalStrings.current
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(56.dp)
                .padding(horizontal = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            GptIconButton(Icons.Outlined.Menu, strings.chats, onMenu, size = 44, iconSize = 22)
            Column(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .clickable { onModel() }
                    .padding(horizontal = 6.dp, vertical = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    title,
                    color = c.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleMedium.copy(fontSize = 15.sp)
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Animated dots while a reply is running, a static dot otherwise, both tinted
                    // c.online.
                    if (working) {
                        TypingDots(c.online)
                    } else {
                        Box(modifier = Modifier.size(5.dp).clip(CircleShape).background(c.online))
                    }
                    Text(
                        modelName,
                        color = c.textSecondary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
            // Compact token count: 1,2k / 1,5M with a comma as decimal separator.
            val tokenLabel = when {
                // Formatting uses the default locale before the dot is swapped. Example: 1234
                // tokens gives "1,2k", while 999 stays "999".
                contextTokens >= 1_000_000 -> "%.1fM".format(contextTokens / 1_000_000f).replace('.', ',')
                contextTokens >= 1000 -> "%.1fk".format(contextTokens / 1000f).replace('.', ',')
                else -> contextTokens.toString()
            }
            Row(
                modifier = Modifier
                    .padding(end = 4.dp)
                    .clickable { onTokenDetails() },
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                CircularProgressIndicator(
                    progress = { (contextPercent / 100.0).toFloat().coerceIn(0f, 1f) },
                    modifier = Modifier.size(18.dp),
                    color = c.textSecondary,
                    strokeWidth = 2.dp,
                    trackColor = c.divider
                )
                Text(
                    tokenLabel,
                    color = c.textSecondary,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            GptIconButton(Icons.Filled.Add, strings.newChat, onNewChat, size = 44, iconSize = 23)
        }
        Text(
            pcName,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 2.dp),
            color = c.textTertiary,
            style = MaterialTheme.typography.labelSmall,
            textAlign = TextAlign.Center
        )
        GptDivider()
    }
}

@Composable
private fun GptEmptyState(
    pcName: String,
    connected: Boolean,
    working: Boolean,
    onSuggestion: (String) -> Unit,
) {
    val c = LocalChatGptColors.current
    val strings = LocalStrings.current
    // Any language other than "en" gets the Norwegian suggestions and headings.
    val english = strings.lang == "en"
    // Each Triple holds the icon, heading and body. The body text is what gets placed into the
    // draft.
    val suggestions = if (english) listOf(
        Triple(Icons.Outlined.EditNote, "Write or edit", "Help me improve a text I paste"),
        Triple(Icons.Outlined.Terminal, "Look at the code", "Show what changed in this project"),
        Triple(Icons.Outlined.Explore, "Find out", "Explain how this project is built"),
        Triple(Icons.Outlined.Lightbulb, "Think out loud", "Suggest the next step for this project")
    ) else listOf(
        Triple(Icons.Outlined.EditNote, "Skriv eller rediger", "Hjelp meg å forbedre en tekst jeg limer inn"),
        Triple(Icons.Outlined.Terminal, "Se på koden", "Vis hva som er endret i dette prosjektet"),
        Triple(Icons.Outlined.Explore, "Finn ut", "Forklar hvordan dette prosjektet er bygget"),
        Triple(Icons.Outlined.Lightbulb, "Tenk høyt", "Foreslå neste steg for dette prosjektet")
    )
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(48.dp))
        NimayMark(46)
        Spacer(Modifier.height(16.dp))
        Text(
            if (english) "What can I help with?" else "Hva kan jeg hjelpe med?",
            color = c.textPrimary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineMedium
        )
        Spacer(Modifier.height(6.dp))
        // The status colour switches to c.warning when disconnected, so a missing connection
        // stands out.
        val status = when {
            connected -> if (english) "Connected to $pcName" else "Tilkoblet $pcName"
            else -> if (english) "Not connected" else "Ikke tilkoblet"
        }
        Text(
            status,
            color = if (connected) c.textSecondary else c.warning,
            style = MaterialTheme.typography.labelMedium
        )
        Spacer(Modifier.height(26.dp))
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(suggestions.size) { index ->
                val (icon, title, subtitle) = suggestions[index]
                GptSuggestionRow(
                    icon = icon,
                    heading = title,
                    body = subtitle,
                    onClick = { if (!working) onSuggestion(subtitle) }
                )
            }
        }
    }
}

@Composable
internal fun GptSuggestionRow(
    icon: ImageVector,
    heading: String,
    body: String,
    onClick: () -> Unit,
) {
    val c = LocalChatGptColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(c.surface.copy(alpha = 0.6f))
            .border(1.dp, c.divider, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Icon(icon, null, modifier = Modifier.size(19.dp), tint = c.textSecondary)
        Column(modifier = Modifier.weight(1f)) {
            Text(heading, color = c.textPrimary, style = MaterialTheme.typography.labelLarge)
            Text(
                body,
                color = c.textSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}
