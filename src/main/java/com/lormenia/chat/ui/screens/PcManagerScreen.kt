/*
 * Lists the saved PC profiles as cards, probes each one's endpoints in the background, and lets
 * the user connect to, wake, power off, add, edit or delete a PC. PcManagerScreen reads the
 * profile list, the active id and a status map from AppViewModel and writes statuses back through
 * updatePcStatus. It keeps the probe diagnostics, the busy card and a short-lived message as local
 * Compose state. Statuses are plain strings ("checking", "offline", "pc_available", "connected")
 * that PcCard turns into a colour and a label. PcEditDialog builds a whole PcProfile from its
 * fields and hands it back for saving, and power-off and delete on a card each go through a
 * confirmation dialog first.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Surface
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
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.lormenia.chat.data.EndpointProbe
import com.lormenia.chat.data.EndpointResolver
import com.lormenia.chat.data.PcProfile
import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.theme.VariantColors

import java.util.UUID

import kotlinx.coroutines.launch

/**
 * PC manager: list of PC profiles with their status, connect, WOL and
 * power-off actions, and edit/delete dialogs.
 */
@Composable
fun PcManagerScreen(
    viewModel: AppViewModel,
    onBack: () -> Unit,
    onScan: () -> Unit = {}
) {
    val strings = LocalStrings.current
    // Tied to the screen's composition, so background probes launched here are cancelled when the
    // screen leaves, but not when the probe effect below restarts.
    val scope = rememberCoroutineScope()
    val profiles by viewModel.pcProfileList.collectAsState()
    val activeId by viewModel.activePcId.collectAsState()
    // Map from PC id to status string; ids with no entry are shown as "unknown".
    val statusMap by viewModel.pcStatus.collectAsState()

    // A non-null value opens the edit dialog for that profile; creating opens the same dialog with
    // no profile.
    var editing by remember { mutableStateOf<PcProfile?>(null) }
    var creating by remember { mutableStateOf(false) }
    // Kept as a holder as well as a delegated var so the holder itself can be passed to the action
    // objects and the local code and those objects share one value.
    val busyIdState = remember { mutableStateOf<String?>(null) }
    var busyId by busyIdState
    val toastState = remember { mutableStateOf<String?>(null) }
    var toast by toastState
    // Builds a wake action around the live state holders and invokes it at once; it is called from
    // the WOL button and from a failed connect.
    fun sendWol(pc: PcProfile) = PcWakeAction(pc, viewModel, busyIdState, toastState)()
    // Per-PC probe diagnostics so the user SEES which endpoint works where.
    var probeReport by remember { mutableStateOf<Map<String, List<EndpointProbe>>>(emptyMap()) }
    // Only its changes matter: incrementing it changes a key of the LaunchedEffect below, which
    // re-probes every PC.
    var refreshTick by remember { mutableStateOf(0) }
    // Latest probe generation per PC; a probe whose generation is no longer current drops its result.
    val probeGen = remember { mutableMapOf<String, Int>() }

    // Probe every PC whenever the list changes or on manual refresh.
    LaunchedEffect(profiles, refreshTick) {
        // Runs again whenever the profile list differs by equality or the tick changes; each pass
        // marks every PC "checking" before any result arrives.
        profiles.forEach { pc ->
            viewModel.updatePcStatus(pc.id, "checking")
            // Launched in the screen-level scope, not the effect's own, so a restart of this
            // effect (list change or refresh tap) does not cancel probes already running. Every PC
            // is probed concurrently; only the newest probe for a PC applies its result.
            val gen = (probeGen[pc.id] ?: 0) + 1
            // Example: the first probe for PC A runs with gen 1; a refresh starts gen 2 before it
            // returns, so the gen 1 result is dropped when it arrives.
            probeGen[pc.id] = gen
            scope.launch {
                val (result, trail) = EndpointResolver.resolveVerbose(pc)
                // This check runs after the suspending probe, so it also drops results made stale
                // by a connect tap, which bumps the same counter.
                if (probeGen[pc.id] != gen) return@launch
                // A new map is assigned, not mutated, so the state change triggers recomposition
                // and the card shows the new trail.
                probeReport = probeReport + (pc.id to trail)
                if (result == null) {
                    viewModel.updatePcStatus(pc.id, "offline")
                    return@launch
                }
                // Set first, then upgraded only for the active PC whose saved base URL matches the
                // one that answered.
                viewModel.updatePcStatus(pc.id, "pc_available")
                if (pc.id == viewModel.activePcId.value &&
                    viewModel.settingsState.value.baseUrl.trimEnd('/') == result.url.trimEnd('/')) {
                    viewModel.updatePcStatus(pc.id, "connected")
                }
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .background(VariantColors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header row: back, a title that takes the free width through weight, then refresh, scan
        // and add.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            IconButton(onClick = onBack, modifier = Modifier.size(40.dp)) {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = "Tilbake",
                    tint = VariantColors.textPrimary
                )
            }
            Text(
                text = "PC-er",
                modifier = Modifier.weight(1f),
                color = VariantColors.textPrimary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium
            )
            // Re-probes every PC; probes already running keep going, but their results are dropped
            // because their generation is no longer current.
            IconButton(onClick = { refreshTick++ }, modifier = Modifier.size(40.dp)) {
                Icon(
                    imageVector = Icons.Default.Refresh,
                    contentDescription = "Oppdater status",
                    tint = VariantColors.textPrimary
                )
            }
            IconButton(onClick = onScan, modifier = Modifier.size(40.dp)) {
                Icon(
                    imageVector = Icons.Default.QrCodeScanner,
                    contentDescription = strings.scanQr,
                    tint = VariantColors.textPrimary
                )
            }
            IconButton(onClick = { creating = true }, modifier = Modifier.size(40.dp)) {
                Icon(
                    imageVector = Icons.Default.Add,
                    contentDescription = "Ny PC",
                    tint = VariantColors.textPrimary
                )
            }
        }

        // With no profiles, a centred prompt with its own add button takes the place of the list.
        if (profiles.isEmpty()) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("Ingen PC-er registrert ennå.", color = VariantColors.textSecondary)
                Spacer(Modifier.height(8.dp))
                Text(
                    "Legg til en PC for å starte.",
                    color = VariantColors.textSecondary,
                    style = MaterialTheme.typography.labelSmall
                )
                Spacer(Modifier.height(12.dp))
                Button(onClick = { creating = true }) { Text("+ Ny PC") }
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize()
            ) {
                // Keying by id keeps each card's remembered state (open dialogs, countdown,
                // cardScope) with its PC when the list changes order.
                items(profiles, key = { it.id }) { pc ->
                    val cardScope = rememberCoroutineScope()
                    PcCard(
                        profile = pc,
                        active = pc.id == activeId,
                        status = statusMap[pc.id] ?: "unknown",
                        probes = probeReport[pc.id] ?: emptyList(),
                        busy = busyId == pc.id,
                        onConnect = {
                            if (busyId == pc.id) return@PcCard
                            busyId = pc.id
                            probeGen[pc.id] = (probeGen[pc.id] ?: 0) + 1
                            viewModel.updatePcStatus(pc.id, "checking")
                            cardScope.launch {
                                // This probe does not check the generation counter, so its result
                                // always applies.
                                val (result, trail) = EndpointResolver.resolveVerbose(pc)
                                probeReport = probeReport + (pc.id to trail)
                                if (result == null) {
                                    viewModel.updatePcStatus(pc.id, "offline")
                                    // Wake is sent only when a MAC is stored, and the message says
                                    // so only in that case.
                                    toast = "Ingen LAN-, Tailscale- eller fjerntilgang til maskinen" +
                                        (if (pc.mac.isNotBlank()) " — WOL sendes" else "")
                                    if (pc.mac.isNotBlank()) sendWol(pc)
                                } else {
                                    viewModel.updatePcStatus(pc.id, "pc_available")
                                    // A false return means the endpoint answered but the switch
                                    // did not happen; on true this block sets no "connected"
                                    // status itself.
                                    val switched = viewModel.connectPc(pc, result.url)
                                    if (!switched) {
                                        // healthy endpoint, but no OMP bridge / session API
                                        val others = EndpointResolver.candidates(pc)
                                            .filter { it != result.url }
                                        // Lists every other candidate address by host label, not
                                        // only ones that answered. Example: candidates a, b, c
                                        // with b answering gives the labels of a and c; a single
                                        // candidate gives no hint.
                                        val hint = if (others.isNotEmpty())
                                            " — andre adresser svarer: " +
                                            others.joinToString(", ", transform = EndpointResolver::hostLabel)
                                        else ""
                                        // The PC is marked offline even though an endpoint
                                        // answered, because it cannot be used from here.
                                        viewModel.updatePcStatus(pc.id, "offline")
                                        toast = "Maskinen svarer, men OMP Bridge/agentAPI er ikke tilgjengelig$hint"
                                    }
                                }
                                // Cleared after both branches, which re-enables the connect and
                                // WOL buttons for this card, unless another card has taken it.
                                if (busyId == pc.id) busyId = null
                            }
                        },
                        onWake = { sendWol(pc) },
                        onPowerOff = {
                            PcPowerOffAction(viewModel, pc, toastState)()
                            viewModel.updatePcStatus(pc.id, "offline")
                        },
                        onEdit = { editing = pc },
                        onDelete = PcDeleteAction(viewModel, pc, toastState)
                    )
                }
            }
        }
    }

    // With no profile the dialog creates a new id; saving closes it and shows a message with the
    // new name.
    if (creating) {
        PcEditDialog(
            profile = null,
            onDismiss = { creating = false },
            onSave = { p -> viewModel.savePcProfile(p); creating = false; toast = "Lagt til ${p.name}" }
        )
    }
    // Editing passes the existing profile, so the dialog keeps its id and the fields it does not
    // show.
    editing?.let { pc ->
        PcEditDialog(
            profile = pc,
            onDismiss = { editing = null },
            onSave = { p -> viewModel.savePcProfile(p); editing = null; toast = "Oppdatert ${p.name}" }
        )
    }
    // The timer is keyed on the text, so a new message restarts the 2.5 second hide; setting the
    // same text again while it shows does not.
    toast?.let { msg ->
        LaunchedEffect(msg) { kotlinx.coroutines.delay(2500); toast = null }
        Snackbar(modifier = Modifier.padding(12.dp)) { Text(msg) }
    }
}

/**
 * One PC as a card: status dot and label, addresses, probe trail and action buttons; power-off and
 * delete confirmation state lives here, per card.
 */
@Composable
private fun PcCard(
    profile: PcProfile,
    active: Boolean,
    status: String,
    probes: List<EndpointProbe>,
    busy: Boolean,
    onConnect: () -> Unit,
    onWake: () -> Unit,
    onPowerOff: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit
) {
    var showPowerOff by remember { mutableStateOf(false) }
    var showDeleteConfirm by remember { mutableStateOf(false) }
    var deleteCountdown by remember { mutableStateOf(10) }
    // Unrecognised status strings, including "unknown", fall to the secondary colour and the
    // "Ukjent" label.
    val statusColor = when (status) {
        "connected" -> VariantColors.online
        "pc_available" -> VariantColors.accent
        "wol_sent", "starting" -> VariantColors.accent
        "offline" -> VariantColors.error
        "checking" -> VariantColors.accent
        else -> VariantColors.textSecondary
    }
    val statusText = when (status) {
        "connected" -> "OMP Bridge tilkoblet"
        "pc_available" -> "PC tilgjengelig"
        "wol_sent", "starting" -> "WOL sendt"
        "offline" -> "Utilgjengelig"
        "checking" -> "Sjekker…"
        else -> "Ukjent"
    }
    // The active PC gets a faint accent background instead of the plain surface colour.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 6.dp),
        shape = RoundedCornerShape(12.dp),
        color = if (active) VariantColors.accent.copy(alpha = 0.12f) else VariantColors.surface
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(10.dp)
                        .clip(CircleShape)
                        .background(statusColor)
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = profile.name,
                    modifier = Modifier.weight(1f),
                    color = VariantColors.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                if (active) {
                    Text("Aktiv", color = VariantColors.accent, style = MaterialTheme.typography.labelSmall)
                }
            }
            Spacer(Modifier.height(4.dp))
            // Shows only the preferred base URL; the extra endpoints appear through the probe
            // trail below.
            Text(
                text = profile.baseUrl,
                color = VariantColors.textSecondary,
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            if (profile.mac.isNotBlank()) {
                Text(
                    text = "MAC: ${profile.mac}",
                    color = VariantColors.textSecondary,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            Text("Status: $statusText", color = statusColor, style = MaterialTheme.typography.labelSmall)
            // Show which endpoint answered, or why it didn't.
            if (probes.isNotEmpty()) {
                Spacer(Modifier.height(2.dp))
                // One line per probed endpoint: its host label, then either the fixed answered
                // text or the probe's reason for failing.
                probes.forEach { probe ->
                    val line = "${EndpointResolver.hostLabel(probe.url)}: " +
                        if (probe.ok) "svarte" else probe.reason
                    Text(
                        line,
                        color = if (probe.ok) VariantColors.online else VariantColors.textSecondary,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // Stays enabled on the active card, so connecting again is allowed; a blank base
                // URL disables it.
                Button(
                    onClick = onConnect,
                    modifier = Modifier.weight(1f),
                    enabled = !busy && profile.baseUrl.isNotBlank()
                ) { Text(if (busy) "Kobler…" else if (active) "Tilkoblet" else "Koble til") }
                // Needs a stored MAC and is disabled while this card's connect runs.
                TextButton(
                    onClick = onWake,
                    enabled = profile.mac.isNotBlank() && !busy
                ) { Text("WOL") }
                // Only opens the confirmation; the power-off callback runs from the dialog's
                // confirm button.
                IconButton(onClick = { showPowerOff = true }) {
                    Icon(Icons.Default.PowerSettingsNew, "Strøm av", tint = VariantColors.error)
                }
                IconButton(onClick = onEdit) { Icon(Icons.Default.Edit, "Rediger", tint = VariantColors.textPrimary) }
                IconButton(onClick = { showDeleteConfirm = true }) { Icon(Icons.Default.Delete, "Slett", tint = VariantColors.error) }
            }
        }
    }

    if (showPowerOff) {
        AlertDialog(
            onDismissRequest = { showPowerOff = false },
            confirmButton = {
                TextButton(onClick = { showPowerOff = false; onPowerOff() }) {
                    Text("Strøm av", color = VariantColors.error)
                }
            },
            dismissButton = {
                TextButton(onClick = { showPowerOff = false }) { Text("Avbryt") }
            },
            title = { Text("Slå av PC?") },
            text = { Text("Dette slår av ${profile.name} umiddelbart. Er du sikker?") }
        )
    }

    if (showDeleteConfirm) {
        // Keyed on a value that is always true here, so the effect runs once per opening and is
        // cancelled when the dialog closes and this block leaves the composition.
        LaunchedEffect(showDeleteConfirm) {
            deleteCountdown = 10
            // Shows 10 down to 1, one second each, then closes the dialog by itself after about
            // ten seconds if the user has not chosen.
            for (i in 10 downTo 1) {
                deleteCountdown = i
                kotlinx.coroutines.delay(1000)
            }
            showDeleteConfirm = false
        }
        AlertDialog(
            onDismissRequest = { showDeleteConfirm = false },
            confirmButton = {
                TextButton(onClick = { showDeleteConfirm = false; onDelete() }) {
                    Text("Slett", color = VariantColors.error)
                }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteConfirm = false }) { Text("Avbryt") }
            },
            title = { Text("Slett PC?") },
            text = { Text("Er du sikker på at du vil slette denne PC-en? ($deleteCountdown)") }
        )
    }
}

/**
 * Add/edit form: every field is local state seeded once from the profile, and saving builds a
 * complete new PcProfile.
 */
@Composable
private fun PcEditDialog(
    profile: PcProfile?,
    onDismiss: () -> Unit,
    onSave: (PcProfile) -> Unit
) {
    var name by remember { mutableStateOf(profile?.name ?: "") }
    var baseUrl by remember { mutableStateOf(profile?.baseUrl ?: "") }
    var token by remember { mutableStateOf(profile?.token ?: "") }
    var mac by remember { mutableStateOf(profile?.mac ?: "") }
    // Defaults for a new profile; the same values are used as fallbacks on save when the field is
    // blank or not a number.
    var broadcast by remember { mutableStateOf(profile?.wolBroadcast ?: "255.255.255.255") }
    var wolPort by remember { mutableStateOf((profile?.wolPort ?: 9).toString()) }
    var useDocker by remember { mutableStateOf(profile?.useDockerWol ?: false) }
    var dockerUrl by remember { mutableStateOf(profile?.dockerWolUrl ?: "") }
    // This token has no input field, so it is saved as loaded, only trimmed.
    var dockerToken by remember { mutableStateOf(profile?.dockerWolToken ?: "") }
    // New profiles start with automatic connection switched on.
    var autoConnect by remember { mutableStateOf(profile?.autoConnect ?: true) }
    // Extra endpoints field: every line is an endpoint.
    var extraEndpoints by remember {
        // Stored endpoints are shown one per line and split back into a list on save.
        mutableStateOf(profile?.endpoints?.joinToString("\n") ?: "")
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                if (name.isNotBlank() && baseUrl.isNotBlank()) {
                    // Reusing the existing id makes the save replace that profile; only new
                    // profiles get a random UUID.
                    val id = profile?.id ?: UUID.randomUUID().toString()
                    // Example: " a\n\nb \na" becomes ["a", "b"]: lines are trimmed, blanks removed
                    // and duplicates kept once in first-seen order.
                    val extra = extraEndpoints.lines()
                        .map { it.trim() }
                        .filter { it.isNotBlank() }
                        .distinct()
                    // Fields the form does not show (last directory, session, favourites, fallback
                    // model, LAN and remote URLs) are copied from the profile, or left empty for a
                    // new one.
                    onSave(
                        PcProfile(
                            id = id,
                            name = name.trim(),
                            baseUrl = baseUrl.trim(),
                            token = token.trim(),
                            mac = mac.trim(),
                            wolBroadcast = broadcast.trim().ifBlank { "255.255.255.255" },
                            wolPort = wolPort.toIntOrNull() ?: 9,
                            lastCwd = profile?.lastCwd ?: "",
                            lastSession = profile?.lastSession ?: "",
                            favoriteSessions = profile?.favoriteSessions ?: emptyList(),
                            autoConnect = autoConnect,
                            favoriteModels = profile?.favoriteModels ?: emptyList(),
                            fallbackModel = profile?.fallbackModel ?: "",
                            useDockerWol = useDocker,
                            dockerWolUrl = dockerUrl.trim(),
                            dockerWolToken = dockerToken.trim(),
                            lanUrl = profile?.lanUrl ?: "",
                            tailscaleUrl = profile?.tailscaleUrl ?: "",
                            endpoints = extra
                        )
                    )
                }
            }) { Text("Lagre") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Avbryt") }
        },
        title = { Text(if (profile == null) "Ny PC" else "Rediger PC", color = VariantColors.textPrimary) },
        text = {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                OutlinedTextField(
                    value = name, onValueChange = { name = it },
                    modifier = Modifier.fillMaxWidth(), label = { Text("Navn") },
                    singleLine = true
                )
                Spacer(Modifier.height(6.dp))
                OutlinedTextField(
                    value = baseUrl, onValueChange = { baseUrl = it },
                    modifier = Modifier.fillMaxWidth(), label = { Text("Base-URL (foretrukket)") },
                    singleLine = true
                )
                Spacer(Modifier.height(6.dp))
                OutlinedTextField(
                    value = extraEndpoints, onValueChange = { extraEndpoints = it },
                    modifier = Modifier.fillMaxWidth(), label = { Text("Flere endepunkt (en per linje)") },
                    singleLine = false,
                    minLines = 2,
                    maxLines = 4
                )
                Spacer(Modifier.height(6.dp))
                // Remembered inside the dialog, so the token is masked again each time the dialog
                // opens.
                var showToken by remember { mutableStateOf(false) }
                OutlinedTextField(
                    value = token, onValueChange = { token = it },
                    modifier = Modifier.fillMaxWidth(), label = { Text("Token (valgfri)") },
                    trailingIcon = {
                        IconButton(onClick = { showToken = !showToken }) {
                            Icon(
                                if (showToken) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                                contentDescription = "Vis/skjul"
                            )
                        }
                    },
                    visualTransformation = if (showToken) VisualTransformation.None else PasswordVisualTransformation(),
                    singleLine = true
                )
                Spacer(Modifier.height(6.dp))
                OutlinedTextField(
                    value = mac, onValueChange = { mac = it },
                    modifier = Modifier.fillMaxWidth(), label = { Text("MAC-adresse (for WOL)") },
                    singleLine = true
                )
                Spacer(Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    OutlinedTextField(
                        value = broadcast, onValueChange = { broadcast = it },
                        modifier = Modifier.weight(1f), label = { Text("WOL-broadcast") },
                        singleLine = true
                    )
                    Spacer(Modifier.width(6.dp))
                    OutlinedTextField(
                        value = wolPort, onValueChange = { wolPort = it },
                        modifier = Modifier.width(70.dp), label = { Text("Port") },
                        singleLine = true
                    )
                }
                Spacer(Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    Switch(checked = useDocker, onCheckedChange = { useDocker = it })
                    Spacer(Modifier.width(8.dp))
                    Text("Bruk sentral WOL-tjeneste", color = VariantColors.textPrimary, style = MaterialTheme.typography.labelSmall)
                }
                // The URL field is only shown while the switch is on, but its value is saved
                // either way.
                if (useDocker) {
                    Spacer(Modifier.height(6.dp))
                    OutlinedTextField(
                        value = dockerUrl, onValueChange = { dockerUrl = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Sentral WOL-URL (Docker)") },
                        singleLine = true
                    )
                }
                // Controls the saved autoConnect flag; this screen does not read it.
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    Switch(checked = autoConnect, onCheckedChange = { autoConnect = it })
                    Spacer(Modifier.width(8.dp))
                    Text("Automatisk tilkobling", color = VariantColors.textPrimary, style = MaterialTheme.typography.labelSmall)
                }
            }
        },
        containerColor = VariantColors.sidebar
    )
}
