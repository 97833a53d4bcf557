/*
 * Shows a tabbed remote terminal in which each tab is an xterm.js page loaded from the app's
 * assets into a WebView and wired to a shell session through TerminalSessionManager. Output from
 * the manager is pushed into the page with evaluateJavascript. Keystrokes, resizes and readiness
 * signals come back through a JavaScript bridge named "android". Per-tab connection flags live in
 * a Compose state map keyed by tab id, while the tab list, its PC bindings and stored session ids
 * are held by AppViewModel. Only the active tab has a live WebView, so switching tabs destroys the
 * old page and loads a new one, which then reconnects and resumes that tab's stored session.
 */
package com.lormenia.chat.ui.screens

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.webkit.WebViewAssetLoader
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.lormenia.chat.data.EndpointResolver
import com.lormenia.chat.data.PcProfile
import com.lormenia.chat.data.TerminalTab
import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.theme.VariantColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * Log tag shared by the screen, its connection steps and the messages forwarded from the page.
 */
private const val TAG = "OmpChat"
/**
 * WebViewAssetLoader's default domain, so requests to this host are answered from the app package
 * rather than the network.
 */
private const val TERMINAL_HOST = "appassets.androidplatform.net"
/**
 * Falls under the "/assets/" path handler registered in TerminalWebView, so the page and its
 * scripts are read from the APK's assets folder.
 */
private const val TERMINAL_URL = "https://$TERMINAL_HOST/assets/terminal/index.html"

internal fun wsUrlFor(baseUrl: String, sessionId: String): String {
    // Each replaceFirst acts on the first match anywhere in the string, not only at the start. The
    // trailing slash is trimmed so the path is not doubled.
    val ws = baseUrl
        .replaceFirst("http://", "ws://")
        .replaceFirst("https://", "wss://")
        .trimEnd('/')
    return "$ws/ws/terminal?id=$sessionId"
}

/** Quotes [s] as a JavaScript string literal via Gson JSON-string encoding. */
internal fun quoteJson(s: String): String = Gson().toJson(s)

/** Evaluates [script] and suspends for the result, decoded from its JSON string form when possible. */
internal suspend fun WebView.evaluateJavascript(script: String): String =
    suspendCancellableCoroutine { cont ->
        evaluateJavascript(script) { raw ->
            val result = runCatching {
                // The native callback delivers the result JSON-encoded, so "\"abc\"" decodes to
                // abc, while a null result or the literal "null" becomes an empty string.
                if (raw == null || raw == "null") "" else JsonParser.parseString(raw).asString
            }.getOrElse { raw ?: "" }
            // Guards against resuming after the caller's coroutine was cancelled while the script
            // was still running.
            if (cont.isActive) cont.resume(result)
        }
    }

/**
 * Terminal screen: one xterm.js page per tab, hosted in a [WebView] and fed by
 * [TerminalSessionManager]. Offers per-tab PC selection, a bar of special keys,
 * font size controls and a diagnostics dialog.
 */
@Composable
fun TerminalScreen(
    viewModel: AppViewModel,
    onBack: () -> Unit,
) {
    // Context is handed to TerminalWebView to build the WebView and its asset loader.
    val context = LocalContext.current
    // Tied to this composition, so the diagnostics job and anything the session manager launches
    // are cancelled when the screen leaves.
    val scope = rememberCoroutineScope()
    // Every callback from the session manager and every state update is posted here, so Compose
    // state and WebViews are only touched on the main thread whichever thread the caller is on.
    val mainHandler = remember { Handler(Looper.getMainLooper()) }

    val pcProfiles by viewModel.pcProfileList.collectAsState()
    val activePcId by viewModel.activePcId.collectAsState()
    val tabs by viewModel.terminalTabs.collectAsState()
    val activeTabIndex by viewModel.activeTerminalTab.collectAsState()
    val settings by viewModel.settingsState.collectAsState()

    // Copied from settings only on first composition; afterwards the A-/A+ buttons own the value
    // and write it back to settings themselves.
    var fontSize by remember { mutableStateOf(settings.terminalFontSize) }
    var showDiag by remember { mutableStateOf(false) }
    var diagReport by remember { mutableStateOf("") }
    // Per-tab UI flags keyed by tab id; being a snapshot map, writes to it recompose the header.
    val tabStates = remember { mutableStateMapOf<String, TabUiState>() }

    // WebViews by tab id, used to push server output into the matching page.
    val webViewMap = remember { mutableMapOf<String, WebView>() }

    // Created once per composition, so the callbacks close over the first-composition scope,
    // handler, maps and view model.
    val sessionManager = remember {
        TerminalSessionManager(
            scope = scope,
            onOutput = { tabId, json ->
                mainHandler.post {
                    // A tab whose page is not currently shown has no WebView in the map, and its
                    // output is dropped. quoteJson embeds the payload as a string literal. If the
                    // page has not yet defined terminalReceive, the payload is appended to
                    // window.__ompPending instead.
                    webViewMap[tabId]?.evaluateJavascript(
                        "if (typeof window.terminalReceive === 'function') window.terminalReceive(" +
                            quoteJson(json) + ");else (window.__ompPending = window.__ompPending || []).push(" +
                            quoteJson(json) + ")",
                        null,
                    )
                }
            },
            onStatus = { tabId, connected, ptyReady, status, endpoint ->
                mainHandler.post {
                    // A status for a tab without an entry starts from default flags.
                    val current = tabStates[tabId] ?: TabUiState()
                    // A nullable ptyReady counts as false, and a blank endpoint keeps the last
                    // known one so the header does not lose its host label.
                    tabStates[tabId] = current.copy(
                        status = status,
                        connected = connected,
                        ptyReady = ptyReady == true,
                        endpoint = endpoint.ifBlank { current.endpoint },
                    )
                }
            },
            onSession = { tabId, sessionId ->
                mainHandler.post {
                    // Records the server-assigned session id on the tab so a later non-fresh
                    // connectTab resumes it. A tab closed in the meantime is not found and nothing
                    // is written.
                    viewModel.terminalTabs.value.toMutableList().apply {
                        val idx = indexOfFirst { it.id == tabId }
                        if (idx >= 0) {
                            this[idx] = this[idx].copy(sessionId = sessionId)
                            viewModel.setTerminalTabs(this)
                        }
                    }
                }
            },
        )
    }

    // The index can be out of range, for example while the list is being replaced, and then the
    // screen acts on an empty tab id.
    val tab = tabs.getOrNull(activeTabIndex)
    val tabPcId = tab?.pcId ?: ""
    val activeTabId = tab?.id ?: ""

    // Initial choice falls back from the tab's PC to the globally active PC to the first profile,
    // and is blank when there are no profiles. It is not keyed, so later tab changes come through
    // the LaunchedEffect below.
    var selectedPcId by remember {
        mutableStateOf(tabPcId.ifBlank { activePcId }.ifBlank { pcProfiles.firstOrNull()?.id ?: "" })
    }
    // An id that matches no profile still yields the first profile, which is what diagnostics
    // report.
    val selectedPc = pcProfiles.find { it.id == selectedPcId } ?: pcProfiles.firstOrNull()

    // Follow the PC bound to the active tab.
    LaunchedEffect(activeTabId, tabPcId) {
        // An empty tab id means there is no active tab, and the selection is left alone.
        if (activeTabId.isBlank()) return@LaunchedEffect
        // A tab with no bound PC keeps whatever is currently selected.
        selectedPcId = tabPcId.ifBlank { selectedPcId }
    }

    // Tabs with no entry read as all-false defaults, so the header shows the loading line until
    // the page reports back.
    fun stateFor(tabId: String): TabUiState = tabStates[tabId] ?: TabUiState()

    // The block runs when the post executes and reads the map at that moment, so several queued
    // updates build on each other instead of overwriting one another.
    fun updateState(tabId: String, block: (TabUiState) -> TabUiState) {
        mainHandler.post {
            tabStates[tabId] = block(tabStates[tabId] ?: TabUiState())
        }
    }

    // Reads the composed tab list, and a tab with no or unknown pcId falls back to the first
    // profile rather than the selected one.
    fun pcForTab(tabId: String): PcProfile? {
        val pcId = tabs.find { it.id == tabId }?.pcId ?: ""
        return pcProfiles.find { it.id == pcId } ?: pcProfiles.firstOrNull()
    }

    // Connecting needs a PC with a non-blank token; either missing case only sets a status message
    // and returns. fresh=true starts a new session, and false resumes the tab's stored session id
    // if there is one.
    fun connectTab(tabId: String, fresh: Boolean = false) {
        val pc = pcForTab(tabId)
        if (pc == null) {
            updateState(tabId) { it.copy(status = "Ingen PC er registrert – legg til en PC først") }
            return
        }
        if (pc.token.isBlank()) {
            updateState(tabId) { it.copy(status = "Mangler token for ${pc.name} – rediger PC-en") }
            return
        }
        // Reads the view model's current value rather than the composed list, so a session id
        // stored moments ago by onSession is seen.
        val terminalTab = viewModel.terminalTabs.value.find { it.id == tabId }
        // A fresh connect never resumes the stored session.
        val resumeSessionId = if (fresh) null else terminalTab?.sessionId
        // Clears the stored id only after resumeSessionId was taken, so a fresh connect sends null
        // and the old id cannot be resumed later.
        if (fresh && terminalTab?.sessionId != null) {
            val updated = viewModel.terminalTabs.value.toMutableList()
            val idx = updated.indexOfFirst { it.id == tabId }
            if (idx >= 0) {
                updated[idx] = updated[idx].copy(sessionId = null)
                viewModel.setTerminalTabs(updated)
            }
        }
        // connected is reset here so the header switches to the connecting message at once, before
        // the manager reports.
        updateState(tabId) { it.copy(status = "Kobler til ${pc.name}…", connected = false) }
        Log.d(TAG, "terminal: connectTab fane=$tabId fresh=$fresh økt=${resumeSessionId ?: "ny"}")
        sessionManager.connect(tabId, pc, resumeSessionId)
    }

    // Rebinds the active tab to pcId and reconnects it from scratch, even when the same PC is
    // picked again.
    fun selectPcForActiveTab(pcId: String) {
        selectedPcId = pcId
        val updated = viewModel.terminalTabs.value.toMutableList()
        val idx = updated.indexOfFirst { it.id == activeTabId }
        // When the PC is unchanged the tab list is left as is, but the session is still dropped
        // and reopened below.
        if (idx >= 0 && updated[idx].pcId != pcId) {
            // Binding another PC also drops the stored session fields.
            updated[idx] = updated[idx].let { it.copy(it.id, it.title, pcId, null, null) }
            viewModel.setTerminalTabs(updated)
        }
        // Closes the existing connection before connectTab opens a new one for the same tab id.
        sessionManager.disconnect(activeTabId)
        connectTab(activeTabId, fresh = true)
    }

    // Derived on each recomposition from tabStates, so it changes as the posted updates land.
    val currentStatus = stateFor(activeTabId)
    val shellConnected = currentStatus.connected
    // Flags are checked in startup order. For example, with the page loaded and xterm ready but
    // not connected, the last status message is shown.
    val connectionLine = when {
        !currentStatus.webViewReady -> "Laster terminalmotor…"
        !currentStatus.xtermReady -> "Starter xterm.js…"
        !currentStatus.connected -> currentStatus.status
        else -> buildString {
            append("Tilkoblet")
            // The host label is only added once an endpoint is known.
            if (currentStatus.endpoint.isNotBlank()) append(" · ${EndpointResolver.hostLabel(currentStatus.endpoint)}")
        }
    }

    // Screen layout from top to bottom: header, PC selector, tab strip with font controls,
    // terminal, special-key bar; the dialog sits on top.
    Column(
        Modifier
            .fillMaxSize()
            .background(VariantColors.background)
            .statusBarsPadding()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Navigation is left to the caller; connections are not closed here.
            IconButton(onClick = onBack, modifier = Modifier.size(40.dp)) {
                Text("←", color = VariantColors.textSecondary)
            }
            // Weighted so the title and status take the space left by the buttons.
            Column(Modifier.weight(1f)) {
                Text(
                    "Terminal",
                    color = VariantColors.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium,
                )
                // Green only when the WebSocket is connected. Every earlier stage, including
                // loading, is drawn in the error color.
                Text(
                    connectionLine,
                    color = if (shellConnected) VariantColors.online else VariantColors.error,
                    maxLines = 2,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // Offered only once the page is loaded, since connectTab before that would have
            // nowhere to show output.
            if (!shellConnected && currentStatus.webViewReady) {
                TextButton(onClick = { connectTab(activeTabId, fresh = true) }) {
                    Text("Prøv igjen", color = VariantColors.accent, style = MaterialTheme.typography.labelSmall)
                }
            }
            // Builds a plain-text report and opens it in the dialog. The PC is captured at click
            // time, so later selection changes do not alter a running report.
            TextButton(onClick = {
                val ps = selectedPc
                scope.launch {
                    // The coroutine runs on the composition's main dispatcher, so the tab state
                    // and the map are read on the main thread.
                    val sb = StringBuilder()
                    sb.appendLine("=== Terminaldiagnostikk (xterm.js) ===")
                    sb.appendLine("Fane: $activeTabId")
                    sb.appendLine("PC: ${ps?.name ?: "ingen"}")
                    sb.appendLine("Adresse: ${ps?.baseUrl ?: ""}")
                    // Only the token's length is shown, never its text. ps!! cannot fail here
                    // because isNullOrBlank returned false.
                    sb.appendLine("Token: ${if (ps?.token.isNullOrBlank()) "MANGLER" else "satt (${ps!!.token.length} tegn)"}")
                    // Read after the click, so this is the state at the moment the report is
                    // built.
                    val st = stateFor(activeTabId)
                    sb.appendLine("Status: ${st.status}")
                    sb.appendLine("WebView lastet: ${st.webViewReady}")
                    sb.appendLine("xterm.js klar: ${st.xtermReady}")
                    sb.appendLine("PTY klar: ${st.ptyReady}")
                    sb.appendLine("WebSocket: ${st.connected}")
                    sb.appendLine("Aktiv adresse: ${st.endpoint.ifBlank { "-" }}")
                    sb.appendLine("Skriftstørrelse: ${fontSize}sp")
                    sb.appendLine("WebView finnes: ${webViewMap[activeTabId] != null}")
                    sb.appendLine()

                    // Each configured address of the PC is pinged; network work is moved to IO.
                    sb.appendLine("[Adressetest /api/ping]")
                    if (ps == null) {
                        sb.appendLine("  ingen PC valgt")
                    } else {
                        // Suspends until every probe has answered or failed.
                        val probes = withContext(Dispatchers.IO) { EndpointResolver.probeAll(ps) }
                        for (probe in probes) {
                            val host = EndpointResolver.hostLabel(probe.url)
                            // A reachable address shows its version, or an unknown-version note
                            // when the server sent none; a failed one shows its reason.
                            val result = if (probe.ok) "OK (${probe.version.ifBlank { "ukjent versjon" }})" else probe.reason
                            sb.appendLine("  $host: $result")
                        }
                        // Shown after the loop because probeAll returns an empty list when no
                        // addresses are configured.
                        if (probes.isEmpty()) sb.appendLine("  ingen adresser konfigurert")
                    }
                    sb.appendLine()

                    // A single shared line, which is the latest message from any WebView, not just
                    // this tab's.
                    sb.appendLine("[WebView-konsoll]")
                    sb.appendLine(if (lastConsoleLine.isBlank()) "  (ingen meldinger)" else lastConsoleLine)
                    sb.appendLine()

                    // Dumps the page's buffer through its terminalDump function, which must be
                    // called on the main thread. Without a WebView the result is null and shows as
                    // empty.
                    sb.appendLine("[Terminalbuffer]")
                    val dump = withContext(Dispatchers.Main) { webViewMap[activeTabId]?.evaluateJavascript("terminalDump()") }
                    sb.appendLine(dump?.takeIf { it.isNotBlank() } ?: "  (tom)")
                    sb.appendLine()

                    // The report is published only after all probes finished, so the dialog never
                    // opens half filled.
                    sb.appendLine("=== Slutt ===")
                    // State writes are moved back to Main explicitly because the preceding steps
                    // switched dispatchers.
                    withContext(Dispatchers.Main) {
                        diagReport = sb.toString()
                        showDiag = true
                    }
                }
            }) {
                Text("Diagnostikk", color = VariantColors.textSecondary, style = MaterialTheme.typography.labelSmall)
            }
        }

        // With no profiles there is nothing to pick, and connectTab reports the missing PC
        // instead.
        if (pcProfiles.isNotEmpty()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "PC for denne fanen:",
                    color = VariantColors.textSecondary,
                    style = MaterialTheme.typography.labelSmall,
                )
                Spacer(Modifier.width(6.dp))
                // Each chip rebinds the active tab and forces a fresh connection.
                for (pc in pcProfiles) {
                    // Highlight follows selectedPcId, which can briefly differ from the tab's
                    // stored pcId.
                    val isSelected = pc.id == selectedPcId
                    Surface(
                        modifier = Modifier
                            .padding(end = 4.dp)
                            .clickable { selectPcForActiveTab(pc.id) },
                        shape = RoundedCornerShape(6.dp),
                        color = if (isSelected) VariantColors.accent.copy(alpha = 0.2f) else VariantColors.surfaceElevated,
                    ) {
                        Text(
                            pc.name,
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                            color = if (isSelected) VariantColors.accent else VariantColors.textSecondary,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
        }

        // Tab strip, add button and font controls share one horizontally scrolling row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Tapping a tab only changes the active index; the WebView swap and reconnect follow
            // from the new tab id.
            tabs.forEachIndexed { index, terminalTab ->
                val isSel = index == activeTabIndex
                // Null when the tab's pcId is blank or no longer matches a profile.
                val chip = pcProfiles.find { it.id == terminalTab.pcId }
                Surface(
                    modifier = Modifier
                        .padding(end = 4.dp)
                        .clickable { viewModel.setActiveTerminalTab(index) },
                    shape = RoundedCornerShape(6.dp),
                    color = if (isSel) VariantColors.surface else VariantColors.surfaceElevated,
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The PC name is appended only when more than one profile exists and the
                        // tab's PC is known.
                        Text(
                            terminalTab.title + (if (chip != null && pcProfiles.size > 1) " (${chip.name})" else ""),
                            color = if (isSel) VariantColors.textPrimary else VariantColors.textSecondary,
                            style = MaterialTheme.typography.labelSmall,
                        )
                        Spacer(Modifier.width(4.dp))
                        // Closing disconnects and forgets the tab's state. If it was the last tab,
                        // a new "Terminal 1" bound to the selected PC replaces it, so the list is
                        // never empty. The active index becomes 0 because the list has at least
                        // one entry.
                        IconButton(onClick = {
                            val tabId = terminalTab.id
                            sessionManager.disconnect(tabId)
                            tabStates.remove(tabId)
                            val updated = viewModel.terminalTabs.value.toMutableList()
                            updated.removeAll { it.id == tabId }
                            if (updated.isEmpty()) {
                                updated.add(TerminalTab(title = "Terminal 1", pcId = selectedPcId))
                            }
                            viewModel.setTerminalTabs(updated)
                            viewModel.setActiveTerminalTab(0.coerceAtMost(updated.size - 1))
                        }, modifier = Modifier.size(16.dp)) {
                            Text("✕", color = VariantColors.textSecondary)
                        }
                    }
                }
            }

            // The title uses the count before adding, so with two tabs the new one is "Terminal
            // 3". The active index after adding points at the new last tab.
            IconButton(onClick = {
                viewModel.terminalTabs.value.toMutableList().apply {
                    add(TerminalTab(
                        title = "Terminal ${size + 1}",
                        pcId = selectedPcId,
                    ))
                    viewModel.setTerminalTabs(this)
                    viewModel.setActiveTerminalTab(size - 1)
                }
            }, modifier = Modifier.size(28.dp)) {
                Text("+", color = VariantColors.accent)
            }

            Spacer(Modifier.width(8.dp))

            // Clamped to 10..28, so pressing A- at 10 keeps 10; the new size is persisted and
            // reaches the page through TerminalWebView's font effect.
            TextButton(onClick = {
                fontSize = (fontSize - 1).coerceIn(10, 28)
                viewModel.settings.setTerminalFontSize(fontSize)
            }) {
                Text("A-", color = VariantColors.textPrimary, style = MaterialTheme.typography.labelSmall)
            }
            Text("${fontSize}sp", color = VariantColors.textPrimary, style = MaterialTheme.typography.labelSmall)
            TextButton(onClick = {
                fontSize = (fontSize + 1).coerceIn(10, 28)
                viewModel.settings.setTerminalFontSize(fontSize)
            }) {
                Text("A+", color = VariantColors.textPrimary, style = MaterialTheme.typography.labelSmall)
            }
        }

        // Only the active tab is hosted. A tab change destroys the old WebView and loads a new
        // page, whose onWebViewReady then reconnects without fresh, resuming the stored session.
        TerminalWebView(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .imePadding(),
            context = context,
            tabId = activeTabId,
            fontSize = fontSize,
            onCreated = { tabId, webView -> webViewMap[tabId] = webView },
            onDisposed = { tabId, webView ->
                if (webViewMap[tabId] === webView) webViewMap.remove(tabId)
            },
            onWebViewReady = { tabId ->
                updateState(tabId) { it.copy(webViewReady = true) }
                connectTab(tabId)
            },
            onJsReady = { tabId -> updateState(tabId) { it.copy(xtermReady = true) } },
            onJsInput = { tabId, text -> sessionManager.sendInput(tabId, text) },
            onJsResize = { tabId, cols, rows -> sessionManager.sendResize(tabId, cols, rows) },
            onJsError = { tabId, message ->
                updateState(tabId) { it.copy(status = "xterm.js-feil: $message") }
            },
            onPageError = { tabId, message ->
                updateState(tabId) { it.copy(status = "WebView-feil: $message", webViewReady = false) }
            },
        )

        // navigationBarsPadding keeps the keys above the system bar, and the bar sits below the
        // terminal's IME padding.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(VariantColors.sidebar)
                .horizontalScroll(rememberScrollState())
                .padding(4.dp)
                .navigationBarsPadding(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each pair is the label shown on a key and the text sent to the shell when it is
            // pressed.
            val keys = listOf(
                "ESC" to "\u001b", "TAB" to "\t", "CTRL+C" to "\u0003",
                "CTRL+D" to "\u0004", "CTRL+Z" to "\u001a",
                "⌫" to "\b", "←" to "\u001b[D", "→" to "\u001b[C",
                "↑" to "\u001b[A", "↓" to "\u001b[B",
                "/" to "/", "-" to "-", "|" to "|",
            )
            for ((label, seq) in keys) {
                Surface(
                    modifier = Modifier.clickable {
                        // Keys are not queued while offline; instead the status tells the user to
                        // retry.
                        if (!sessionManager.isConnected(activeTabId)) {
                            updateState(activeTabId) {
                                it.copy(status = "Ikke tilkoblet – trykk «Prøv igjen»")
                            }
                        } else {
                            sessionManager.sendInput(activeTabId, seq)
                        }
                    },
                    shape = RoundedCornerShape(6.dp),
                    color = VariantColors.surfaceElevated,
                ) {
                    Text(
                        label,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
                        color = VariantColors.textSecondary,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }

    // Scrolls within a fixed 400dp height so long buffer dumps fit; every button simply closes it.
    if (showDiag) {
        AlertDialog(
            onDismissRequest = { showDiag = false },
            confirmButton = { TextButton(onClick = { showDiag = false }) { Text("OK") } },
            dismissButton = { TextButton(onClick = { showDiag = false }) { Text("Lukk") } },
            title = { Text("Terminaldiagnostikk") },
            text = {
                Column(
                    Modifier
                        .height(400.dp)
                        .verticalScroll(rememberScrollState())
                ) {
                    // One Text per line in monospace, so columns in the buffer dump stay aligned.
                    for (line in diagReport.lines()) {
                        Text(
                            line,
                            color = VariantColors.textSecondary,
                            fontFamily = FontFamily.Monospace,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            },
            containerColor = VariantColors.sidebar,
        )
    }
}

/**
 * File-level and shared by every WebView. Written from the console client and from the bridge's
 * log method, and read only by the diagnostics report.
 */
private var lastConsoleLine: String = ""

/** Hosts the xterm.js page for [tabId]; a new WebView is created whenever the tab id changes. */
@Composable
private fun TerminalWebView(
    modifier: Modifier,
    context: Context,
    tabId: String,
    fontSize: Int,
    onCreated: (String, WebView) -> Unit,
    onDisposed: (String, WebView) -> Unit,
    onWebViewReady: (String) -> Unit,
    onJsReady: (String) -> Unit,
    onJsInput: (String, String) -> Unit,
    onJsResize: (String, Int, Int) -> Unit,
    onJsError: (String, String) -> Unit,
    onPageError: (String, String) -> Unit,
) {
    // Handler for the main thread; JavascriptInterface methods are called on a WebView background
    // thread.
    val mainHandler = remember { Handler(Looper.getMainLooper()) }

    // Keyed on tabId, so switching tabs builds a brand-new WebView and loads the page again.
    val webView = remember(tabId) {
        // Maps the "/assets/" path on the loader's domain to the app's assets, matching
        // TERMINAL_URL.
        val assetLoader = WebViewAssetLoader.Builder()
            .addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(context))
            .build()
        // Configured fully and given its bridge before loadUrl, so the page sees the "android"
        // object from its first script.
        TerminalWebViewImpl(context).also { wv ->
            wv.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
            wv.setBackgroundColor(0xFF0A0F1E.toInt())
            wv.isVerticalScrollBarEnabled = false
            wv.isHorizontalScrollBarEnabled = false
            // JavaScript and DOM storage are needed by xterm.js. File and content access are off
            // because assets come through the loader.
            with(wv.settings) {
                javaScriptEnabled = true
                domStorageEnabled = true
                allowFileAccess = false
                allowContentAccess = false
                builtInZoomControls = false
                displayZoomControls = false
                setSupportMultipleWindows(false)
                javaScriptCanOpenWindowsAutomatically = false
                mediaPlaybackRequiresUserGesture = true
                mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW
                // Fixed at 100 so the system font scale does not change the terminal; size is set
                // only through terminalSetFontSize.
                textZoom = 100
                useWideViewPort = false
                loadWithOverviewMode = false
            }
            wv.webViewClient = object : WebViewClient() {
                // Every request is offered to the asset loader; a null result lets the WebView
                // load it normally.
                override fun shouldInterceptRequest(
                    view: WebView,
                    request: WebResourceRequest,
                ): WebResourceResponse? = assetLoader.shouldInterceptRequest(request.url)

                override fun onPageFinished(view: WebView, url: String?) {
                    super.onPageFinished(view, url)
                    // Uses the fontSize captured when this WebView was created; later changes are
                    // applied by the LaunchedEffect below.
                    view.evaluateJavascript(
                        "if (typeof window.terminalSetFontSize === 'function') window.terminalSetFontSize($fontSize)",
                        null,
                    )
                    // Posted so that the ready callback, and the connectTab it triggers, run after
                    // this client callback returns.
                    mainHandler.post { onWebViewReady(tabId) }
                }

                // Only the description text is forwarded; the error code is not.
                override fun onReceivedError(
                    view: WebView,
                    request: WebResourceRequest,
                    error: WebResourceError,
                ) {
                    val message = error.description.toString()
                    mainHandler.post {
                        // Main-frame failures mean the page itself did not load; failures of
                        // sub-resources are reported as script errors.
                        if (request.isForMainFrame) onPageError(tabId, message) else onJsError(tabId, message)
                    }
                }
            }
            wv.webChromeClient = object : WebChromeClient() {
                // Keeps only the latest message together with its source and line. Returning true
                // marks the message as handled.
                override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                    lastConsoleLine =
                        "${consoleMessage.message()} (${consoleMessage.sourceId()}:${consoleMessage.lineNumber()})"
                    Log.d(TAG, "terminal JS: $lastConsoleLine")
                    return true
                }
            }
            // Exposed to the page as window.android. Each method forwards to the screen on the
            // main thread, tagged with the tab id captured when this WebView was built.
            wv.addJavascriptInterface(object {
                @JavascriptInterface
                fun input(data: String) {
                    mainHandler.post { onJsInput(tabId, data) }
                }

                @JavascriptInterface
                fun resize(cols: Int, rows: Int) {
                    mainHandler.post { onJsResize(tabId, cols, rows) }
                }

                @JavascriptInterface
                fun ready() {
                    mainHandler.post { onJsReady(tabId) }
                }

                @JavascriptInterface
                fun error(message: String) {
                    mainHandler.post { onJsError(tabId, message) }
                }

                @JavascriptInterface
                fun log(message: String) {
                    // Runs on the bridge thread and writes the shared console line directly,
                    // without posting.
                    lastConsoleLine = message
                    Log.d(TAG, "terminal JS: $message")
                }
            }, "android")

            // The page is registered in the map right after loading starts, so output can reach it
            // once terminalReceive exists or be queued until then.
            wv.loadUrl(TERMINAL_URL)
            onCreated(tabId, wv)
        }
    }

    // Runs when tabId changes or the screen leaves: the map entry is unregistered, the view
    // detached and the WebView destroyed, in that order.
    DisposableEffect(tabId) {
        onDispose {
            onDisposed(tabId, webView)
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
    }

    // Also runs on first composition, usually before the page has loaded; the typeof guard makes
    // that call do nothing, and onPageFinished applies the size instead.
    LaunchedEffect(fontSize) {
        webView.evaluateJavascript(
            "if (typeof window.terminalSetFontSize === 'function') window.terminalSetFontSize($fontSize)",
            null,
        )
    }

    // key forces a new AndroidView node per tab, so factory runs again and returns the newly
    // remembered WebView instead of keeping the destroyed one.
    key(tabId) {
        AndroidView(
            factory = { webView },
            modifier = modifier,
            update = {},
        )
    }
}
