/*
 * Builds the settings screen as one scrolling column of titled sections, with a back row on top
 * and, when requested, an update dialog drawn over it. Switches, radios and chips hold no state of
 * their own: they report straight to the caller's callbacks and show values read back from
 * settings and repo, so a change appears only once the caller updates those. Text fields and
 * sliders keep local drafts that are seeded from settings and reset when the stored value changes.
 * Both token fields start blank and are passed on only by their save buttons. The private helpers
 * at the end lay out the sections and their rows.
 */
package com.lormenia.chat.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.lormenia.chat.BuildConfig
import com.lormenia.chat.data.AppSettings
import com.lormenia.chat.data.ModelInfo
import com.lormenia.chat.data.RepoState
import com.lormenia.chat.data.UpdateInfo
import com.lormenia.chat.data.VoiceEngine
import com.lormenia.chat.ui.ComposableSingletons
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.components.SectionLabel
import com.lormenia.chat.ui.theme.VariantColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Settings: the connection to the PC, the bridge's log, updates, approval mode, model, voice
 * engines, Gotify, the resource monitor, pinned messages, the wake service, activity details and
 * appearance. Every change goes straight to its callback; text fields are applied with their
 * button.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SettingsScreen(
    repo: RepoState,
    settings: AppSettings,
    onBack: () -> Unit,
    onSaveConnection: (String, String) -> Unit,
    onModelSelected: (ModelInfo) -> Unit,
    onTestOllama: () -> Unit,
    onDisconnect: () -> Unit,
    onScan: () -> Unit,
    onDiagnostics: ((String) -> Unit) -> Unit,
    onApprovalMode: (String) -> Unit,
    onSttEngine: (String) -> Unit,
    onTtsEngine: (String) -> Unit,
    onTtsVoice: (String, String) -> Unit,
    onInstallVoiceEngine: (String, String) -> Unit,
    onVoiceSpeed: (Float) -> Unit,
    onVoiceBargeIn: (Boolean) -> Unit,
    onVoiceAutoListen: (Boolean) -> Unit,
    onVoiceTest: () -> Unit,
    onLoadVoiceEngines: () -> Unit,
    onSaveGotify: (Boolean, String, String) -> Unit,
    onTestGotify: () -> Boolean,
    onRefreshStatus: () -> Unit,
    onResourceMonitor: (Boolean) -> Unit,
    onPinMessages: (Boolean) -> Unit,
    onWolServiceUrl: (String) -> Unit,
    onActivityDetailLevel: (Int) -> Unit,
    onTheme: (String) -> Unit,
    onDynamicColor: (Boolean) -> Unit,
    onFontScale: (Float) -> Unit,
    onLanguage: (String) -> Unit,
    onHaptics: (Boolean) -> Unit,
    onNotifications: (Boolean) -> Unit,
    onShowThinking: (Boolean) -> Unit,
    onSpeechLanguage: (String) -> Unit,
) {
    val s = LocalStrings.current
    val scheme = MaterialTheme.colorScheme
    val ctx = LocalContext.current
    // This scope lasts as long as the screen stays in composition. The update check and the Gotify
    // test are launched in it, so leaving the screen cancels them.
    val scope = rememberCoroutineScope()

    // These drafts are keyed on the stored value. Typing changes only the draft, and a new stored
    // value replaces whatever was typed.
    var url by remember(settings.baseUrl) { mutableStateOf(settings.baseUrl) }
    // The connection token is never prefilled from settings, so it is empty each time the screen
    // is built. The save button below stays disabled until it is filled in again.
    var token by remember { mutableStateOf("") }
    // These screen-local holders are passed by reference to LogSelectionContent and
    // SettingsUpdateCheck, so those helpers and this screen work on the same values.
    val log = remember { mutableStateOf("") }
    val updateInfo = remember { mutableStateOf<UpdateInfo?>(null) }
    val updateStatus = remember { mutableStateOf("") }
    val showUpdate = remember { mutableStateOf(false) }
    var gotifyEnabled by remember(settings.gotifyEnabled) { mutableStateOf(settings.gotifyEnabled) }
    var gotifyServer by remember(settings.gotifyServer) { mutableStateOf(settings.gotifyServer) }
    // Like the connection token, the Gotify token is never shown. The placeholder below only
    // signals, with dots, that a stored token exists.
    var gotifyToken by remember { mutableStateOf("") }
    var gotifyStatus by remember { mutableStateOf("") }
    var wolUrl by remember(settings.wolServiceUrl) { mutableStateOf(settings.wolServiceUrl) }
    // The slider drafts move freely while dragging, and their callbacks fire once, on release.
    var speed by remember(settings.voiceSpeed) { mutableStateOf(settings.voiceSpeed) }
    var fontScale by remember(settings.fontScale) { mutableStateOf(settings.fontScale) }

    // The engine lists come from the bridge; they are asked for once when the screen opens.
    LaunchedEffect(repo.connected) { if (repo.connected && repo.voiceEngines == null) onLoadVoiceEngines() }

    Column(Modifier.fillMaxSize().background(VariantColors.background)) {
        Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "Tilbake", tint = VariantColors.textPrimary)
            }
            Text(s.settings, color = VariantColors.textPrimary, fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium)
        }
        // weight(1f) gives the scrolling body the height left under the header. This keeps the
        // back row fixed and gives verticalScroll a bounded height to scroll within.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
            // --- Connection ---
            Section(s.connection) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        when {
                            // Connecting is checked first, so a connection attempt in progress
                            // shows as connecting whatever connected says. The trim removes the
                            // trailing space when bridgeVersion is blank. When disconnected,
                            // repo.error is shown, or the disconnected text if no error is set.
                            repo.connecting -> s.connecting
                            repo.connected -> "${s.connected} · ${s.serverStatus} ${repo.bridgeVersion}".trim()
                            else -> repo.error.ifBlank { s.disconnected }
                        },
                        Modifier.weight(1f), color = VariantColors.textSecondary, style = MaterialTheme.typography.labelMedium,
                    )
                    TextButton(onClick = onRefreshStatus) { Text(s.reconnect) }
                }
                OutlinedTextField(url, { url = it }, Modifier.fillMaxWidth(), label = { Text(s.serverUrl) }, singleLine = true)
                OutlinedTextField(
                    token, { token = it }, Modifier.fillMaxWidth(), label = { Text(s.accessToken) }, singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                )
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Both fields are trimmed before saving, and the button needs both to be
                    // non-blank. A changed URL therefore cannot be saved without typing the token
                    // again.
                    Button(onClick = { onSaveConnection(url.trim(), token.trim()) }, enabled = url.isNotBlank() && token.isNotBlank()) { Text(s.save) }
                    OutlinedButton(onClick = onScan) { Text(s.scanQr, style = MaterialTheme.typography.labelMedium) }
                    IconButton(onClick = onTestOllama) { TestConnectionIcon(s, scheme)() }
                    TextButton(onClick = onDisconnect) { Text(s.disconnect, color = VariantColors.error, style = MaterialTheme.typography.labelMedium) }
                }
            }

            // --- Diagnostics ---
            Section(s.diagnostics, s.diagnosticsHint) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // onDiagnostics receives a setter. Whenever the caller calls it, the text goes
                    // into log, which makes the copy and hide buttons and the log box appear.
                    Button(onClick = { onDiagnostics { log.value = it } }) { LoadLogsButtonContent(s) }
                    if (log.value.isNotBlank()) {
                        // Copies the whole log to the clipboard as plain text under the label
                        // omp-log.
                        OutlinedButton(onClick = {
                            (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                                .setPrimaryClip(ClipData.newPlainText("omp-log", log.value))
                        }) { CopyLogsOutlinedButtonContent(s) }
                        // Clearing the log hides both the log box and these two buttons, because
                        // each of them is shown only for non-blank text.
                        TextButton(onClick = { log.value = "" }) { ShowLessTextButtonContent(s) }
                    }
                }
                if (log.value.isNotBlank()) {
                    Box(Modifier.fillMaxWidth().heightIn(max = 280.dp).background(scheme.surfaceVariant)) { LogSelectionContent(scheme, log) }
                }
            }

            // --- Update ---
            Section(s.version, "${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})") {
                // SettingsUpdateCheck is built with the three holders and then run with the
                // launched coroutine as its scope. The dialog at the bottom depends on what it
                // leaves in showUpdate, updateStatus and updateInfo.
                OutlinedButton(onClick = { scope.launch { SettingsUpdateCheck(ctx, updateInfo, updateStatus, showUpdate)(this) } }) {
                    Text("Se etter oppdatering")
                }
            }

            // --- Approval ---
            Section(s.approvalMode, s.approvalHint) {
                // The mode reported by the bridge wins, and the stored setting is used only while
                // repo has none. The three values are distinct, so at most one radio is selected,
                // and none is selected for any other value.
                val mode = repo.approvalMode.ifBlank { settings.approvalMode }
                for ((value, label) in listOf("always" to s.approvalAlways, "ask-when-needed" to s.approvalAskWhenNeeded, "always-ask" to s.approvalAlwaysAsk)) {
                    RadioRow(label, mode == value) { onApprovalMode(value) }
                }
            }

            // --- Model ---
            Section(s.model, "${s.currentModel}: ${repo.chat.model?.name ?: "–"}") {
                if (repo.models.isEmpty()) Text(s.noModels, color = VariantColors.textSecondary)
                for (model in repo.models) {
                    // A row is selected only when both id and provider match the current model.
                    // The same id from two providers therefore marks just one row, and with no
                    // current model no row is marked. A blank name falls back to the id.
                    RadioRow(model.name.ifBlank { model.id }, repo.chat.model?.let { it.id == model.id && it.provider == model.provider } == true) { onModelSelected(model) }
                }
            }

            // --- Voice ---
            val engines = repo.voiceEngines
            Section(s.sttSeksjon, s.sttBeskrivelse) {
                // While the engines are not yet loaded (null), the lists are empty and EngineRows
                // shows its not-available text. The install callback tags each request with stt or
                // tts.
                EngineRows(engines?.sttEngines.orEmpty(), engines?.sttEngine.orEmpty(), onSttEngine) { onInstallVoiceEngine("stt", it) }
            }
            Section(s.ttsSeksjon, s.ttsBeskrivelse) {
                EngineRows(engines?.ttsEngines.orEmpty(), engines?.ttsEngine.orEmpty(), onTtsEngine) { onInstallVoiceEngine("tts", it) }
                // The voice list follows the selected TTS engine. If the engines are not loaded,
                // or no listed engine has that id, the whole voices block is hidden.
                val tts = engines?.ttsEngines?.firstOrNull { it.id == engines.ttsEngine }
                if (tts != null) {
                    Text(s.stemmer, color = VariantColors.textSecondary, style = MaterialTheme.typography.labelMedium)
                    if (tts.voices.isEmpty()) Text(s.ingenStemmer, color = VariantColors.textSecondary)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        for (voice in tts.voices) {
                            // Picking a voice sends the id of the engine it belongs to along with
                            // the voice id.
                            FilterChip(selected = voice.id == engines.ttsVoice, onClick = { onTtsVoice(tts.id, voice.id) }, label = { Text(voice.name.ifBlank { voice.id }) })
                        }
                    }
                }
            }
            Section(s.samtaleSeksjon) {
                // The speed is formatted to one decimal, so 1.5 shows as 1.5×. The decimal mark
                // follows the default locale.
                Text("${s.talehastighet}: ${"%.1f".format(speed)}×", color = VariantColors.textPrimary)
                // The slider runs from 0.5 to 2. Only the value at release is sent, so positions
                // passed while dragging never reach the callback.
                Slider(speed, { speed = it }, valueRange = 0.5f..2f, onValueChangeFinished = { onVoiceSpeed(speed) })
                SwitchRow(s.avbrytAiTale, s.avbrytAiTaleBeskrivelse, settings.voiceBargeIn, onVoiceBargeIn)
                SwitchRow(s.automatiskLytning, s.automatiskLytningBeskrivelse, settings.voiceAutoListen, onVoiceAutoListen)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    OutlinedButton(onClick = onVoiceTest) { Text(s.testStemme) }
                    // This reloads the engine lists on demand, whereas the effect above asks only
                    // while they are still missing.
                    TextButton(onClick = onLoadVoiceEngines) { Text(s.opdater) }
                }
            }

            // --- Gotify ---
            Section("Gotify") {
                // Unlike the other switches, this one edits only the local draft. Nothing reaches
                // the caller until save is pressed.
                SwitchRow("Aktiver Gotify", null, gotifyEnabled) { gotifyEnabled = it }
                OutlinedTextField(gotifyServer, { gotifyServer = it }, Modifier.fillMaxWidth(), label = GotifyServerUrlLabel, singleLine = true)
                OutlinedTextField(gotifyToken, { gotifyToken = it }, Modifier.fillMaxWidth(), label = GotifyAppTokenLabel, singleLine = true,
                    placeholder = { Text(if (settings.gotifyToken.isNotBlank()) "••••••" else "") })
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // All three drafts are saved together, and the status text is set at once
                    // without waiting for any result. A blank token field is passed on as blank.
                    OutlinedButton(onClick = { onSaveGotify(gotifyEnabled, gotifyServer.trim(), gotifyToken.trim()); gotifyStatus = "Lagret" },
                        content = GotifySaveButtonLabel)
                    OutlinedButton(onClick = {
                        scope.launch {
                            // onTestGotify returns its Boolean synchronously, so it runs on the IO
                            // dispatcher, and the status is then set back in the screen's scope.
                            // It takes no arguments, so unsaved text in these fields plays no part
                            // in the test.
                            val ok = withContext(Dispatchers.IO) { onTestGotify() }
                            gotifyStatus = if (ok) "Testmelding sendt" else "Gotify-test feilet"
                        }
                    }, content = GotifyTestConnectionButtonLabel)
                }
                // The status line stays until another save or test replaces it, or the screen is
                // rebuilt.
                if (gotifyStatus.isNotBlank()) Text(gotifyStatus, color = VariantColors.textSecondary)
            }

            // --- Chat and PCs ---
            Section("Chat og PC-er") {
                SwitchRow("Ressursmonitor", "Vis CPU og minne for PC-en", settings.resourceMonitorEnabled, onResourceMonitor)
                SwitchRow(s.pinnedMessages, null, settings.pinMessagesEnabled, onPinMessages)
                // The switch maps on to detail level 1 and off to 0. Any other stored level shows
                // as off.
                SwitchRow("Detaljert aktivitet", "Vis hvert steg OMP tar", settings.activityDetailLevel == 1) { onActivityDetailLevel(if (it) 1 else 0) }
                OutlinedTextField(wolUrl, { wolUrl = it }, Modifier.fillMaxWidth(), label = { Text("WOL-tjeneste (URL)") }, singleLine = true)
                // The WOL URL is sent, trimmed, only when this button is pressed. If the stored
                // value changes first, the draft is reset to it.
                TextButton(onClick = { onWolServiceUrl(wolUrl.trim()) }) { Text(s.save) }
            }

            // --- Appearance ---
            Section(s.appearance) {
                Text(s.theme, color = VariantColors.textPrimary)
                Chips(listOf("system" to s.themeSystem, "dark" to s.themeDark, "light" to s.themeLight), settings.theme, onTheme)
                SwitchRow(s.dynamicColor, s.dynamicColorHint, settings.dynamicColor, onDynamicColor)
                // The scale is shown as a percentage, and toInt truncates toward zero, so a scale
                // of 1.25 shows as 125 %.
                Text("${s.fontSize}: ${(fontScale * 100).toInt()} %", color = VariantColors.textPrimary)
                // This slider runs from 0.8 to 1.4 and, like the speed slider, sends its value
                // only on release.
                Slider(fontScale, { fontScale = it }, valueRange = 0.8f..1.4f, onValueChangeFinished = { onFontScale(fontScale) })
                Text(s.language, color = VariantColors.textPrimary)
                Chips(listOf("nb" to s.norwegian, "en" to s.english), settings.language, onLanguage)
                SwitchRow(s.haptics, null, settings.haptics, onHaptics)
                SwitchRow(s.notifications, s.notificationsHint, settings.notifications, onNotifications)
                SwitchRow(s.showThinking, s.showThinkingHint, settings.showThinking, onShowThinking)
                Text(s.speechLanguage, color = VariantColors.textPrimary)
                // Speech language uses region-tagged codes while app language uses short ones. The
                // same two labels therefore map to different values in the two chip rows.
                Chips(listOf("nb-NO" to s.norwegian, "en-US" to s.english), settings.speechLanguage, onSpeechLanguage)
            }
            // Only the header and hint are shown, because this section has no controls.
            Section(s.conversationData, s.conversationDataHint) {}
        }
    }

    // The dialog is shown whenever showUpdate is true, with the current status text as its title.
    // Closing it only resets the flag and keeps the fetched info.
    if (showUpdate.value) {
        val info = updateInfo.value
        AlertDialog(
            onDismissRequest = { showUpdate.value = false },
            title = { Text(updateStatus.value) },
            text = { if (!info?.changelog.isNullOrBlank()) Text(info!!.changelog) },
            confirmButton = {
                if (info != null && info.available && info.androidUrl.isNotBlank()) {
                    // This button appears only when info says an update is available and has a
                    // non-blank Android URL. It opens that URL with ACTION_VIEW, so the system
                    // picks the handler. Without it, the dialog has just the close button.
                    TextButton(onClick = { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.androidUrl))) }, content = ComposableSingletons.downloadLabel)
                }
            },
            dismissButton = { TextButton(onClick = { showUpdate.value = false }) { CloseTextButtonContent(s) } },
        )
    }
}

@Composable
private fun Section(title: String, hint: String? = null, content: @Composable ColumnScope.() -> Unit) {
    // Every section is a full-width column with vertical padding and 6 dp gaps, so the label, the
    // optional hint and each child are evenly spaced.
    Column(Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        SectionLabel(title)
        if (hint != null) Text(hint, color = VariantColors.textSecondary, style = MaterialTheme.typography.labelSmall)
        content()
    }
}

@Composable
private fun SwitchRow(label: String, hint: String?, checked: Boolean, onChange: (Boolean) -> Unit) {
    // Both the row and the switch send the opposite of checked. The switch shows the new state
    // only after the caller passes the updated value back in.
    Row(Modifier.fillMaxWidth().clickable { onChange(!checked) }, verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(label, color = VariantColors.textPrimary)
            if (hint != null) Text(hint, color = VariantColors.textSecondary, style = MaterialTheme.typography.labelSmall)
        }
        Switch(checked, onChange)
    }
}

@Composable
private fun RadioRow(label: String, selected: Boolean, onClick: () -> Unit) {
    // The row and the radio button share onClick, so tapping either one selects. Selection comes
    // only from the caller's flag.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected, onClick)
        Text(label, color = VariantColors.textPrimary)
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun Chips(options: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // A chip is selected when its value equals selected. A stored value outside the options
        // leaves no chip selected.
        for ((value, label) in options) FilterChip(selected = value == selected, onClick = { onSelect(value) }, label = { Text(label) })
    }
}

/** One row per engine: pick an installed one, or install a missing one on the PC. */
@Composable
private fun EngineRows(engines: List<VoiceEngine>, current: String, onSelect: (String) -> Unit, onInstall: (String) -> Unit) {
    val s = LocalStrings.current
    // An empty list shows only the not-available text and no rows.
    if (engines.isEmpty()) Text(s.motorIkkeTilgjengelig, color = VariantColors.textSecondary)
    for (engine in engines) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // An engine that is not installed cannot be selected: its radio is disabled, and the
            // install button further along the row is shown instead.
            RadioButton(engine.id == current, { onSelect(engine.id) }, enabled = engine.installed)
            Column(Modifier.weight(1f)) {
                Text(engine.name, color = VariantColors.textPrimary)
                // trimStart removes the leading separator when the description is blank. An empty
                // description therefore yields just the installed or missing text rather than " ·
                // " followed by it.
                Text("${engine.description} · ${if (engine.installed) s.motorInstallert else s.motorMangler}".trimStart(' ', '·'),
                    color = VariantColors.textSecondary, style = MaterialTheme.typography.labelSmall)
            }
            if (!engine.installed) TextButton(onClick = { onInstall(engine.id) }) { Text(s.installer) }
        }
    }
}
