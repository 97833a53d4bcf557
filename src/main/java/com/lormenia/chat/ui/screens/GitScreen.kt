/*
 * Shows the git state of a folder on a PC picked from the view model's profiles, and lets the user
 * run git actions and edit files there over HTTP. Every request goes through the local api helper,
 * which calls the chosen profile's base URL with its bearer token and returns null on any failure.
 * refresh loads status, branches and the last 15 commits one after another into Compose state. It
 * runs when the chosen PC changes, from the refresh and Skift buttons, and after a successful
 * commit. Tapping a file row loads its diff into a dialog, and the edit icon reads the file into
 * an editor dialog that writes it back together with the modification time it was read with.
 * Results of pull, push, fetch, commit and save appear in a toast line that clears itself.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.theme.VariantColors

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

// ─── Screen ───────────────────────────────────────────────────────────────────

@Composable
fun GitScreen(viewModel: AppViewModel, onBack: () -> Unit) {
    val strings = LocalStrings.current
    val scope = rememberCoroutineScope()
    val allProfiles by viewModel.pcProfileList.collectAsState()
    val activeProfileId by viewModel.activePcId.collectAsState()
    // remember has no key here, so the active PC id is copied only on first composition. Later
    // changes to activePcId do not move the selection; only the chips below do.
    var selectedPcId by remember { mutableStateOf(activeProfileId) }
    // If the chosen id matches no profile, for example after that profile was removed, the first
    // profile is used. With no profiles at all, selectedPc is null, baseUrl becomes empty and
    // refresh does nothing.
    val selectedPc = allProfiles.firstOrNull { it.id == selectedPcId } ?: allProfiles.firstOrNull()

    // cwd is the remote folder that every git and fs request is sent for. Typing into the field
    // only changes this value; nothing is loaded until refresh runs.
    var cwd by remember { mutableStateOf("") }
    var branch by remember { mutableStateOf("") }
    var branches by remember { mutableStateOf<List<String>>(emptyList()) }
    var files by remember { mutableStateOf<List<GitFile>>(emptyList()) }
    var logText by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    var showCommit by remember { mutableStateOf(false) }
    var commitMsg by remember { mutableStateOf("") }
    // A non-null value opens the diff dialog for that file. diffText holds the text the server
    // returned for it.
    var showDiff by remember { mutableStateOf<GitFile?>(null) }
    var diffText by remember { mutableStateOf("") }

    // A non-null value is the relative path open in the editor. editorMtime keeps the modification
    // time from the read and is sent back on save.
    var showEditor by remember { mutableStateOf<String?>(null) }
    var editorContent by remember { mutableStateOf("") }
    var editorMtime by remember { mutableStateOf(0L) }
    var editorError by remember { mutableStateOf("") }
    var toast by remember { mutableStateOf<String?>(null) }

    val baseUrl = selectedPc?.baseUrl?.trimEnd('/').orEmpty()
    val token = selectedPc?.token.orEmpty()

    // Sends a request to the PC agent; returns the parsed JSON body, or null on an error status or failure.
    suspend fun api(baseUrl: String, token: String, method: String, path: String, body: JSONObject? = null): JSONObject? = withContext(Dispatchers.IO) { try { val c = URL("$baseUrl$path").openConnection() as HttpURLConnection; try { c.requestMethod = method; c.connectTimeout = 8000; c.readTimeout = 30000; c.setRequestProperty("Authorization", "Bearer $token"); if (body != null) { c.doOutput = true; c.setRequestProperty("Content-Type", "application/json"); c.outputStream.use { it.write(body.toString().toByteArray()) } }; val code = c.responseCode; if (code !in 200..299) null else JSONObject(c.inputStream.bufferedReader().use { it.readText() }.ifBlank { "{}" }) } finally { c.disconnect() } } catch (_: Exception) { null } }

    // Runs three GETs in order (status, branches, log). Only a failed status counts as an error. A
    // failed branches or log call just leaves that list or text empty.
    fun refresh() {
        // With no PC address or no folder there is nothing to ask for, so loading and error stay
        // as they are.
        if (baseUrl.isBlank() || cwd.isBlank()) return
        scope.launch {
            loading = true; error = ""
            // URLEncoder uses form encoding, so the folder "/home/me/my repo" is sent as
            // "%2Fhome%2Fme%2Fmy+repo".
            val s = api(baseUrl, token, "GET", "/api/git/status?path=${URLEncoder.encode(cwd, "UTF-8")}")
            // The early return also clears loading. The branch, files and log from the last good
            // load stay on screen under the error text.
            if (s == null) { error = "Kunne ikke hente status"; loading = false; return@launch }
            // Array entries that are not JSON objects are dropped by mapNotNull. Missing fields
            // fall back to empty strings and false, and a missing files array gives an empty list.
            branch = s.optString("branch"); files = s.optJSONArray("files")?.let { arr ->
                (0 until arr.length()).mapNotNull { i -> val f = arr.optJSONObject(i) ?: return@mapNotNull null; GitFile(f.optString("path"), f.optString("status"), f.optBoolean("staged"), f.optBoolean("unstaged")) }
            }.orEmpty()
            val b = api(baseUrl, token, "GET", "/api/git/branches?path=${URLEncoder.encode(cwd, "UTF-8")}")
            branches = b?.optJSONArray("branches")?.let { Array(it.length()) { i -> it.optString(i) }.toList() }.orEmpty()
            val l = api(baseUrl, token, "GET", "/api/git/log?path=${URLEncoder.encode(cwd, "UTF-8")}&limit=15")
            // Each commit becomes one line made of its message, two spaces and the first seven
            // characters of its hash. A commit with message "Fix" and hash "abcdef1234" shows as
            // "Fix  (abcdef1)".
            logText = l?.optJSONArray("commits")?.let { arr -> (0 until arr.length()).joinToString("\n") { "${arr.optJSONObject(it)?.optString("message").orEmpty()}  (${arr.optJSONObject(it)?.optString("hash").orEmpty().take(7)})" } }.orEmpty()
            loading = false
        }
    }

    // Keyed on the chosen id, this runs on first composition and again on each PC switch. It
    // replaces whatever folder was typed with that profile's lastCwd and loads it only when that
    // value is not blank.
    LaunchedEffect(selectedPcId) { cwd = selectedPc?.lastCwd.orEmpty(); if (cwd.isNotBlank()) refresh() }

    Column(Modifier.fillMaxSize().background(VariantColors.background)) {
        Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, modifier = Modifier.size(40.dp)) { Icon(Icons.Default.ArrowBack, null, tint = VariantColors.textPrimary) }
            Text("Git", Modifier.weight(1f), color = VariantColors.textPrimary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            IconButton(onClick = { refresh() }, modifier = Modifier.size(40.dp)) { Icon(Icons.Default.Refresh, null, tint = VariantColors.textSecondary, modifier = Modifier.size(18.dp)) }
        }

        // The PC chips show only when there is a choice to make. Tapping one changes selectedPcId,
        // which starts the effect above again.
        if (allProfiles.size > 1) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                allProfiles.forEach { p -> val sel = p.id == selectedPcId
                    Surface(Modifier.clickable { selectedPcId = p.id }, shape = RoundedCornerShape(6.dp), color = if (sel) VariantColors.accent.copy(alpha = 0.2f) else VariantColors.surfaceElevated) {
                        Text(p.name, Modifier.padding(horizontal = 8.dp, vertical = 4.dp), color = if (sel) VariantColors.accent else VariantColors.textSecondary, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }

        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(value = cwd, onValueChange = { cwd = it }, Modifier.weight(1f), textStyle = MaterialTheme.typography.labelSmall, label = { Text("Mappe") }, singleLine = true)
            Spacer(Modifier.width(6.dp))
            // Runs a new load for the folder typed in the field. The branch and file list from the
            // previous folder stay until the status reply comes back.
            TextButton(onClick = { refresh() }) { Text("Skift", style = MaterialTheme.typography.labelSmall) }
        }

        if (loading) Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) { CircularProgressIndicator(Modifier.size(20.dp), color = VariantColors.accent, strokeWidth = 2.dp) }
        if (error.isNotBlank()) Text(error, Modifier.padding(12.dp), color = VariantColors.error, style = MaterialTheme.typography.labelSmall)

        // The branch name serves as the sign that a status load has worked, so the commit and
        // remote actions show only after one.
        if (branch.isNotBlank()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("Branch: $branch", Modifier.weight(1f), color = VariantColors.textPrimary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium)
                TextButton(onClick = { showCommit = true }) { Text("Commit", style = MaterialTheme.typography.labelSmall, color = VariantColors.accent) }
            }
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                // Pull, push and fetch only set a toast from whether the reply was null. They do
                // not run refresh, so the file list shows the earlier state until it is reloaded.
                TextButton(onClick = { scope.launch { val r = api(baseUrl, token, "POST", "/api/git/pull", JSONObject().apply { put("path", cwd) }); toast = if (r != null) "Pull ✓" else "Pull fejlede" } }) { Text("Pull", style = MaterialTheme.typography.labelSmall) }
                TextButton(onClick = { scope.launch { val r = api(baseUrl, token, "POST", "/api/git/push", JSONObject().apply { put("path", cwd) }); toast = if (r != null) "Push ✓" else "Push fejlede" } }) { Text("Push", style = MaterialTheme.typography.labelSmall) }
                TextButton(onClick = { scope.launch { val r = api(baseUrl, token, "POST", "/api/git/fetch", JSONObject().apply { put("path", cwd) }); toast = if (r != null) "Fetch ✓" else "Fetch fejlede" } }) { Text("Fetch", style = MaterialTheme.typography.labelSmall) }
            }
        }

        // weight(1f) lets the file list fill the space left between the fixed rows above and the
        // toast line below.
        LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
            // Paths serve as lazy-list keys, so the status reply must not list the same path
            // twice. Compose does not accept duplicate keys.
            items(files, key = { it.path }) { f ->
                Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(4.dp)).background(VariantColors.surface).clickable {
                    // The diff dialog opens even when the request fails, in which case it shows
                    // one empty line. The path sent is cwd and the relative path joined by "/".
                    scope.launch { val obj = api(baseUrl, token, "GET", "/api/git/diff?path=${URLEncoder.encode(cwd + "/" + f.path, "UTF-8")}"); diffText = obj?.optString("diff").orEmpty(); showDiff = f }
                }.padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    val st = f.status
                    // The order of the checks decides the color. Any status holding "?" is matched
                    // first, and "M" wins over "A", "D" and "R". So "AM" gets the warning color,
                    // not the success color, and "RM" is colored like "M".
                    val color = when { st == "?" -> Color(0xFF888888); st.contains("?") -> Color(0xFF888888); st.contains("M") -> VariantColors.warning; st.contains("A") -> VariantColors.success; st.contains("D") -> VariantColors.error; st.contains("R") -> VariantColors.accent; else -> VariantColors.textSecondary }
                    Text(st, Modifier.width(36.dp), color = color, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
                    Text(f.path, Modifier.weight(1f), color = VariantColors.textPrimary, style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // A file with changes both staged and not staged gets its own warning label. A
                    // file with only unstaged changes gets no label.
                    if (f.staged && f.unstaged) Text("STASE+UNSTAGED", Modifier.padding(horizontal = 4.dp), color = VariantColors.warning, style = MaterialTheme.typography.labelSmall)
                    else if (f.staged) Text("STASET", Modifier.padding(horizontal = 4.dp), color = VariantColors.success, style = MaterialTheme.typography.labelSmall)
                    IconButton(
                        onClick = {
                            scope.launch {
                                loading = true
                                // This uses the same join as the diff request, without the
                                // backslash rewrite that the save path gets further down.
                                val data = api(baseUrl, token, "GET", "/api/git/fs/read?path=${URLEncoder.encode(cwd + "/" + f.path, "UTF-8")}")
                                loading = false
                                // The read error shows in the screen's error line, not in the
                                // editor, because the dialog never opens on failure.
                                if (data == null) error = "Kunne ikke lese fil"
                                else { editorContent = data.optString("content"); editorMtime = data.optLong("mtimeMs", 0L); showEditor = f.path }
                            }
                        },
                        modifier = Modifier.size(28.dp)
                    ) { Icon(Icons.Default.Edit, null, tint = VariantColors.textSecondary, modifier = Modifier.size(14.dp)) }
                }
            }
            // The whole log block is a single list item placed after the files, so it scrolls with
            // them. Splitting on "\n" rebuilds the lines that refresh joined.
            if (logText.isNotBlank()) item {
                Column(Modifier.padding(8.dp)) {
                    Text("Seneste commits", color = VariantColors.textPrimary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium)
                    logText.split("\n").forEach { l ->
                        Text(l, color = VariantColors.textSecondary, style = MaterialTheme.typography.labelSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }

        // The effect is keyed on the message text. A new message starts a fresh 2.5 second timer,
        // but setting the same text again while it shows does not extend it.
        toast?.let { msg -> LaunchedEffect(msg) { delay(2500); toast = null }; Text(msg, Modifier.padding(12.dp), color = VariantColors.textSecondary, style = MaterialTheme.typography.labelSmall) }
    }

    // The dialog closes whatever the outcome. The message is cleared only on a non-null reply, which
    // an error status does not give. The files array is always sent empty.
    if (showCommit) AlertDialog(onDismissRequest = { showCommit = false }, title = { Text("Commit") }, text = { OutlinedTextField(value = commitMsg, onValueChange = { commitMsg = it }, Modifier.fillMaxWidth(), label = { Text("Besked") }) }, confirmButton = { TextButton(onClick = { scope.launch { val res = api(baseUrl, token, "POST", "/api/git/commit", JSONObject().apply { put("path", cwd); put("message", commitMsg); put("files", JSONArray()) }); showCommit = false; if (res != null) { toast = "Commit ✓"; commitMsg = ""; refresh() } else toast = "Commit fejlede" } }) { Text("OK") } }, dismissButton = { TextButton(onClick = { showCommit = false }) { Text("Annuller") } }, containerColor = VariantColors.sidebar)
    // The fixed 400 dp column gives the inner lazy list a bounded height. Lines are colored by
    // their prefix in order: "+++" and "---" header lines take the same colors as added and
    // removed lines, "@@" hunk headers come next, and only then "diff --git" lines.
    showDiff?.let { f -> AlertDialog(onDismissRequest = { showDiff = null }, title = { Text(f.path, maxLines = 1, overflow = TextOverflow.Ellipsis, color = VariantColors.textPrimary) }, text = { Column(Modifier.height(400.dp)) { LazyColumn { items(diffText.lines()) { line -> Text(line, style = MaterialTheme.typography.labelSmall.copy(fontFamily = FontFamily.Monospace), color = when { line.startsWith("+") -> Color(0xFF88FF88); line.startsWith("-") -> Color(0xFFFF8888); line.startsWith("@@") -> Color(0xFF8888FF); line.startsWith("diff --git") -> VariantColors.accent; else -> VariantColors.textSecondary }) } } } }, confirmButton = { TextButton(onClick = { showDiff = null }) { Text("OK") } }, containerColor = VariantColors.sidebar) }
    // Backslashes are turned into "/" in the joined path, so a cwd of "C:\repo" with "src\a.kt" is
    // saved to "C:/repo/src/a.kt".
    showEditor?.let { relPath ->
        val fullPath = (cwd + "/" + relPath).replace("\\", "/")
        AlertDialog(
            onDismissRequest = { showEditor = null },
            title = { Text(relPath, maxLines = 1, overflow = TextOverflow.Ellipsis, color = VariantColors.textPrimary) },
            text = { OutlinedTextField(value = editorContent, onValueChange = { editorContent = it }, Modifier.fillMaxWidth().height(360.dp), textStyle = MaterialTheme.typography.labelSmall.copy(fontFamily = FontFamily.Monospace)) },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // The mtime is sent as a JSON number through the double overload. It is 0
                        // when the read reply had no mtimeMs field.
                        val res = api(baseUrl, token, "POST", "/api/git/fs/write", JSONObject().apply { put("path", fullPath); put("content", editorContent); put("expected_mtime_ms", editorMtime.toDouble()) })
                        // An error status gives a null reply, so the dialog stays open in that
                        // case.
                        if (res != null) {
                            // A successful save closes the editor without reloading git status, so
                            // the file list may show the state from before the save.
                            showEditor = null
                            toast = "Gemt"
                        } else {
                            // The failure text is kept in editorError and also shown through the
                            // toast line.
                            editorError = "Kunne ikke gemme"
                            toast = editorError
                        }
                    }
                }) { Text("Gem") }
            },
            dismissButton = { TextButton(onClick = { showEditor = null }) { Text("Annuller") } },
            containerColor = VariantColors.sidebar
        )
    }
}
