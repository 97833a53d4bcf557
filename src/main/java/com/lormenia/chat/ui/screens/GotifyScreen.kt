/*
 * Shows a Compose settings screen for Gotify notifications that edits a local copy of the stored
 * settings and writes it back on request. Values from the view model's settings state seed local
 * form fields, and the user edits those fields freely without touching stored settings. A test
 * button asks the view model to check the connection, and a save button hands the three form
 * values to the view model. A status line reports the result of either button.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.background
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
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.lormenia.chat.ui.AppViewModel
import com.lormenia.chat.ui.theme.VariantColors

@Composable
fun GotifyScreen(viewModel: AppViewModel, onBack: () -> Unit) {
    val settings by viewModel.settingsState.collectAsState()
    // remember seeds these fields from the settings only once, on first composition, so later
    // changes to stored settings need the effect below to reach the form.
    var enabled by remember { mutableStateOf(settings.gotifyEnabled) }
    var server by remember { mutableStateOf(settings.gotifyServer) }
    var token by remember { mutableStateOf(settings.gotifyToken) }
    // Kept only on this screen and starting false, so the token is masked each time the screen
    // opens.
    var showToken by remember { mutableStateOf(false) }
    // An empty status hides the message row, because the text is drawn only when it is not blank.
    var status by remember { mutableStateOf("") }
    // Re-sync the local form fields whenever the stored settings change
    LaunchedEffect(settings.gotifyEnabled, settings.gotifyServer, settings.gotifyToken) {
        enabled = settings.gotifyEnabled
        server = settings.gotifyServer
        token = settings.gotifyToken
    }
    Column(Modifier.fillMaxSize().background(VariantColors.background)) {
        Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            // Going back does not save, so edits not yet saved with the save button are dropped
            // with this screen's remembered state.
            IconButton(onClick = onBack, modifier = Modifier.size(40.dp)) { androidx.compose.material3.Text("←", color = VariantColors.textPrimary) }
            androidx.compose.material3.Text("Gotify", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium, color = VariantColors.textPrimary, fontWeight = FontWeight.SemiBold)
        }
        Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Toggling only changes the local flag; nothing is stored until the save button is
                // pressed.
                Switch(checked = enabled, onCheckedChange = { enabled = it })
                Spacer(Modifier.width(8.dp))
                androidx.compose.material3.Text("Aktiver Gotify", color = VariantColors.textPrimary)
            }
            OutlinedTextField(server, { server = it }, label = { androidx.compose.material3.Text("Server-URL") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            // The trailing button only switches how the token is drawn; the token value itself
            // stays the same.
            OutlinedTextField(token, { token = it }, label = { androidx.compose.material3.Text("Client-token") }, visualTransformation = if (showToken) VisualTransformation.None else PasswordVisualTransformation(), singleLine = true, modifier = Modifier.fillMaxWidth(), trailingIcon = { IconButton(onClick = { showToken = !showToken }) { androidx.compose.material3.Text(if (showToken) "Skjul" else "Vis", color = VariantColors.textSecondary, style = MaterialTheme.typography.labelSmall) } })
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // testGotify is called with no arguments, so unsaved edits in the form are not
                // passed to it; its Boolean result picks the success or failure message.
                TextButton(onClick = { status = if (viewModel.testGotify()) "Tilkobling OK" else "Tilkobling feilet" }) { androidx.compose.material3.Text("Test") }
                // The status text is set after saveGotifyConfig returns.
                TextButton(onClick = { viewModel.saveGotifyConfig(enabled, server, token); status = "Lagret og synkronisert til bridge" }) { androidx.compose.material3.Text("Lagre") }
            }
            if (status.isNotBlank()) androidx.compose.material3.Text(status, color = VariantColors.textSecondary, style = MaterialTheme.typography.labelSmall)
            Spacer(Modifier.height(8.dp))
            androidx.compose.material3.Text("Varsler sendes fra bridgen når oppgaver fullføres/feiler, godkjenning kreves, OMP feiler eller bridgen kobles fra/til. Tokens lagres lokalt og sendes aldri i logger.", color = VariantColors.textSecondary, style = MaterialTheme.typography.labelSmall)
        }
    }
}
