/*
 * Renders a scrolling voice settings screen in Compose: a header with back navigation, a
 * connection status line read from RepoState and an overflow menu, then a series of labeled
 * sections built from private chip, engine-row, checkbox-row and info-row helpers. The only
 * mutable state is menuOpen, which the overflow button sets and each menu entry or dismissal
 * clears. Connection actions leave the screen through onDisconnect and onReconnect, and navigation
 * goes through onBack. Each helper reads its colors from VariantColors or MaterialTheme and takes
 * its text, selection flag and click lambda from the caller, so what a row shows is decided
 * entirely at its call site here.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.components.OmpIcons
import com.lormenia.chat.ui.components.SectionLabel
import com.lormenia.chat.ui.components.StatusDot
import com.lormenia.chat.ui.theme.VariantColors

/// Voice settings screen: speech profile, speech engines, voice choice,
/// speech recognition, read-aloud, conversation controls and storage.
@Composable
fun VoiceScreen(
    state: com.lormenia.chat.data.RepoState,
    settings: com.lormenia.chat.data.AppSettings,
    onBack: () -> Unit,
    onTheme: (String) -> Unit,
    onDynamicColor: (Boolean) -> Unit,
    onFontScale: (Float) -> Unit,
    onLanguage: (String) -> Unit,
    onHaptics: (Boolean) -> Unit,
    onNotifications: (Boolean) -> Unit,
    onShowThinking: (Boolean) -> Unit,
    onSpeechLanguage: (String) -> Unit,
    onModel: (com.lormenia.chat.data.ModelInfo) -> Unit,
    onTest: () -> Unit,
    onDisconnect: () -> Unit,
    onReconnect: () -> Unit,
    onScan: () -> Unit,
    onLoadLog: ((String) -> Unit) -> Unit,
) {
    // Resolves the strings object from the LocalStrings composition local, so every label on this
    // screen follows whatever that provider supplies at this point in the tree.
    val s = LocalStrings.current
    val palette = MaterialTheme.colorScheme
    // Remembered across recompositions but dropped when VoiceScreen leaves composition, so the
    // menu always starts closed on a fresh visit.
    var menuOpen by remember { mutableStateOf(false) }
    // The header sits inside this scrolled Column, so it scrolls away with the sections rather
    // than staying pinned. The status bar inset is applied before the scroll modifier, which keeps
    // that inset outside the scrolled content.
    Column(Modifier.fillMaxSize().statusBarsPadding().verticalScroll(rememberScrollState())) {
        // Header: back arrow, title+status stack, overflow menu.
        Row(
            Modifier
                .fillMaxWidth()
                .height(52.dp)
                .padding(start = 16.dp, end = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The back button uses s.chats as its content description, so screen readers announce
            // that label for it.
            IconButton(onClick = onBack, modifier = Modifier.size(40.dp)) {
                Icon(
                    Icons.Default.ArrowBack,
                    contentDescription = s.chats,
                    modifier = Modifier.size(20.dp),
                    tint = VariantColors.textPrimary,
                )
            }
            // weight(1f) gives the title stack all the width left over after the two 40.dp
            // buttons, which pushes the overflow button to the end of the row.
            Column(
                Modifier
                    .weight(1f),
            ) {
                Text(
                    text = s.taleOgStemme,
                    style = MaterialTheme.typography.titleLarge,
                    color = VariantColors.textPrimary,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The dot is driven by state.connected alone, not by state.connecting, so it
                    // can disagree with the text next to it while a connection is in progress.
                    StatusDot(connected = state.connected, size = 6.dp)
                    Spacer(Modifier.width(5.dp))
                    // Worked case: connecting=false, connected=false, error="" gives
                    // s.disconnected through ifBlank; the same state with error="timeout" shows
                    // "timeout". maxLines = 1 with an ellipsis keeps a long error to a single
                    // line.
                    Text(
                        text = when {
                            state.connecting -> s.connecting
                            // While connecting the status text reads s.connecting even if
                            // state.connected is true. When not connected, a non-blank
                            // state.error replaces the disconnected label, so an error only
                            // shows while not connected.
                            state.connected -> s.connected
                            else -> state.error.ifBlank { s.disconnected }
                        },
                        style = MaterialTheme.typography.labelSmall,
                        color = VariantColors.textSecondary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // Overflow menu: each entry closes the menu, then disconnects or reconnects.
            IconButton(
                onClick = { menuOpen = true },
                modifier = Modifier.size(40.dp),
            ) {
                Icon(
                    Icons.Default.MoreVert,
                    contentDescription = s.chatMenu,
                    modifier = Modifier.size(20.dp),
                    tint = VariantColors.textSecondary,
                )
            }
            // expanded mirrors menuOpen. Tapping outside the menu calls onDismissRequest, which
            // closes it without invoking either entry.
            DropdownMenu(
                expanded = menuOpen,
                onDismissRequest = { menuOpen = false },
            ) {
                // menuOpen is cleared before the callback runs, so the menu is already closing
                // when onDisconnect changes connection state.
                DropdownMenuItem(
                    text = { Text(s.deleteGatewayTitle) },
                    onClick = {
                        menuOpen = false
                        onDisconnect()
                    },
                    leadingIcon = { Icon(Icons.Default.Delete, contentDescription = null) },
                )
                DropdownMenuItem(
                    text = { Text(s.reconnect) },
                    onClick = {
                        menuOpen = false
                        onReconnect()
                    },
                    leadingIcon = { Icon(Icons.Default.Refresh, contentDescription = null) },
                )
            }
        }

        // --- Taleprofil ---
        SectionLabel(s.taleprofil, Modifier.padding(start = 16.dp, top = 16.dp, bottom = 8.dp))
        // The selected argument passed to each chip is the only thing that decides which one gets
        // the accent fill and border.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            TaleprofilChip(s.rask, selected = true) { }
            TaleprofilChip(s.balansert, selected = false) { }
            TaleprofilChip(s.besteStemmekvalitet, selected = false) { }
            TaleprofilChip(s.egendefinert, selected = false) { }
        }

        // --- Talemotor ---
        SectionLabel(
            s.talemotor,
            Modifier.padding(start = 16.dp, top = 24.dp, bottom = 8.dp),
        )
        // Each engine row receives its status text and color from here: the row with s.installert
        // gets VariantColors.accent, and the rest get textSecondary.
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The subtitle joins two strings with " · ", for example s.raskNorskTale and s.cpu.
            TaleMotorRad(
                s.norskPiper,
                "${s.raskNorskTale} · ${s.cpu}",
                s.installert,
                VariantColors.accent,
            ) { }
            TaleMotorRad(
                s.chatterboxMultilingualV3,
                "${s.naturligNorsk} · ${s.testHastighet}",
                s.installer,
                VariantColors.textSecondary,
            ) { }
            // The "ca. " prefix is a literal in this template, while the size value itself comes
            // from s.vibeVoiceSize.
            TaleMotorRad(
                s.prat9bNf4,
                "${s.norskBokmal} · ca. ${s.vibeVoiceSize}",
                s.installer,
                VariantColors.textSecondary,
            ) { }
            TaleMotorRad(
                s.originalMicrosoftVibeVoice,
                "${s.primærtEngelsk} · ${s.kinesisk}",
                s.valgfri,
                VariantColors.textSecondary,
            ) { }
        }

        // --- Stemmevalg ---
        SectionLabel(
            s.stemmevalg,
            Modifier.padding(start = 16.dp, top = 24.dp, bottom = 8.dp),
        )
        // StemmeChip draws the same styling as TaleprofilChip, so these two chips look identical
        // to the profile chips above.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            StemmeChip(s.norskKvinne, selected = true) { }
            StemmeChip(s.norskMann, selected = false) { }
        }

        // --- Talegjenkjenning ---
        SectionLabel(
            s.talegjenkjenning,
            Modifier.padding(start = 16.dp, top = 24.dp, bottom = 8.dp),
        )
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // This first row uses s.automatisk as its label and the model name as its subtitle.
            // The two rows below put the model name in the label and "cpu · automatisk" in the
            // subtitle.
            ValgRad(s.automatisk, s.nbWhisperBase, selected = true) { }
            ValgRad(
                s.nbWhisperTiny,
                "${s.cpu} · ${s.automatisk}",
                selected = false,
            ) { }
            ValgRad(
                s.nbWhisperSmall,
                "${s.cpu} · ${s.automatisk}",
                selected = false,
            ) { }
        }

        // --- Opplesning ---
        SectionLabel(
            s.opplesning,
            Modifier.padding(start = 16.dp, top = 24.dp, bottom = 8.dp),
        )
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Exactly one of these three rows is passed selected = true, although ValgRad draws
            // the same checkbox-style square used for independent toggles.
            ValgRad(s.bareITalemodus, s.bareITalemodusBeskrivelse, selected = true) { }
            ValgRad(s.ogsåIVanligChat, s.ogsåIVanligChatBeskrivelse, selected = false) { }
            ValgRad(s.aldriAutomatisk, s.aldriAutomatiskBeskrivelse, selected = false) { }
        }

        // --- Samtalekontroller ---
        SectionLabel(
            s.samtalekontroller,
            Modifier.padding(start = 16.dp, top = 24.dp, bottom = 8.dp),
        )
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Three of the four rows in this section are selected at once, so here ValgRad acts as
            // a set of independent toggles rather than a single choice.
            ValgRad(s.stemmeavbrudd, s.stemmeavbruddBeskrivelse, selected = true) { }
            ValgRad(
                s.automatiskLavereFallback,
                s.automatiskLavereFallbackBeskrivelse,
                selected = true,
            ) { }
            ValgRad(s.mikrofonMute, s.mikrofonMuteBeskrivelse, selected = false) { }
            ValgRad(s.høyttaler, s.høyttalerBeskrivelse, selected = true) { }
        }

        // --- Lagring ---
        SectionLabel(
            s.lagring,
            Modifier.padding(start = 16.dp, top = 24.dp, bottom = 8.dp),
        )
        // Under verticalScroll the height constraint is unbounded, so fillMaxSize only fills the
        // width here, which matches the fillMaxWidth used by the other sections.
        Column(
            Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The info rows take no click handler, so this section only displays label and
            // description pairs.
            InfoRow(s.mobilenBeholder, s.mobilenBeholderBeskrivelse)
            InfoRow(s.installerteModeller, s.installerteModellerBeskrivelse)
            InfoRow(s.synkroniserTrygt, s.synkroniserTrygtBeskrivelse)
        }
    }
}

/**
 * The selected flag picks the fill, the border and the text color together. For example, selected
 * = true gives the accent at 15% alpha with an accent border and accent text, while false gives
 * surfaceElevated with a divider border and secondary text.
 */
@Composable
private fun TaleprofilChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // rounded-md surface chip; selected => accent-tint fill + accent text.
    val s = LocalStrings.current
    val palette = MaterialTheme.colorScheme
    val fill = if (selected) {
        // The 0.15f alpha makes the fill translucent, so whatever lies behind the Surface tints
        // the chip along with the accent.
        VariantColors.accent.copy(alpha = 0.15f)
    } else {
        VariantColors.surfaceElevated
    }
    // clip comes before clickable, so the press ripple stays inside the 8.dp rounded corners, and
    // the border is drawn on that same clipped shape.
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = fill,
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .border(
                1.dp,
                if (selected) VariantColors.accent else VariantColors.divider,
                RoundedCornerShape(8.dp),
            ),
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall,
            color = if (selected) VariantColors.accent else VariantColors.textSecondary,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
        )
    }
}

/**
 * The whole row is clickable through onClick. The inner status IconButton has its own click
 * handling, so taps on the status button are consumed there and do not reach the row's handler.
 */
@Composable
private fun TaleMotorRad(
    label: String,
    undertittel: String,
    status: String,
    statusColor: Color,
    onClick: () -> Unit,
) {
    // Engine row: icon, title and subtitle, then a status button with an
    // install/repair menu.
    val s = LocalStrings.current
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Every engine row gets the same 30.dp circular badge with the mic icon, so the label and
        // status are the only things that tell rows apart.
        Box(
            Modifier
                .size(30.dp)
                .clip(CircleShape)
                .background(VariantColors.surfaceElevated),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                OmpIcons.mic,
                contentDescription = null,
                modifier = Modifier.size(15.dp),
                tint = VariantColors.textSecondary,
            )
        }
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives the title and subtitle the space between the badge and the status
        // button, and each text is ellipsized to one line.
        Column(Modifier.weight(1f)) {
            Text(
                text = label,
                style = MaterialTheme.typography.bodyMedium,
                color = VariantColors.textPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(2.dp))
            Text(
                text = undertittel,
                style = MaterialTheme.typography.labelSmall,
                color = VariantColors.textSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Box {
            // The status string is drawn in statusColor as the button's content, inside a fixed
            // 38.dp button size.
            IconButton(onClick = { }, modifier = Modifier.size(38.dp)) {
                Text(text = status, color = statusColor)
            }
            DropdownMenu(
                expanded = false,
                onDismissRequest = { },
            ) {
                DropdownMenuItem(
                    text = { Text(s.installer) },
                    onClick = { },
                    leadingIcon = { Icon(Icons.Default.Add, contentDescription = null) },
                )
                DropdownMenuItem(
                    text = { Text(s.repair) },
                    onClick = { },
                    leadingIcon = { Icon(Icons.Default.Build, contentDescription = null) },
                )
            }
        }
    }
}

/**
 * Duplicates TaleprofilChip's fill, border and text rules for a given selected value, but it does
 * not read LocalStrings.
 */
@Composable
private fun StemmeChip(label: String, selected: Boolean, onClick: () -> Unit) {
    val palette = MaterialTheme.colorScheme
    val fill = if (selected) {
        VariantColors.accent.copy(alpha = 0.15f)
    } else {
        VariantColors.surfaceElevated
    }
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = fill,
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .border(
                1.dp,
                if (selected) VariantColors.accent else VariantColors.divider,
                RoundedCornerShape(8.dp),
            ),
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall,
            color = if (selected) VariantColors.accent else VariantColors.textSecondary,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
        )
    }
}

/**
 * The selected flag switches the square's background between accent and divider and decides
 * whether the check icon is composed at all. The row is clickable across its full width, with its
 * ripple clipped to 8.dp corners.
 */
@Composable
private fun ValgRad(
    label: String,
    subtitle: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Checkbox-like row: an accent square with a check mark when selected,
    // followed by the label and its secondary line.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(24.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(if (selected) VariantColors.accent else VariantColors.divider),
            contentAlignment = Alignment.Center,
        ) {
            // When selected is false no icon is composed, so an unselected row shows a plain
            // divider-colored square. The check tint is a fixed opaque white rather than a theme
            // color.
            if (selected) {
                Icon(
                    OmpIcons.done,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = Color(0xFFFFFFFF),
                )
            }
        }
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(
                text = label,
                style = MaterialTheme.typography.bodyMedium,
                color = VariantColors.textPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(2.dp))
            Text(
                text = subtitle,
                style = MaterialTheme.typography.labelSmall,
                color = VariantColors.textSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
private fun InfoRow(label: String, value: String) {
    // A non-interactive key/value line under a SectionLabel.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label and the Spacer below both carry weight(1f), so the width left after measuring
        // the value is split evenly between them. For example, in a 360.dp row with a 60.dp value,
        // the label gets 150.dp and the spacer gets 150.dp. The label has no maxLines, so a long
        // label wraps within its half.
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.weight(1f),
        )
        Spacer(Modifier.weight(1f))
        // The value is unweighted, so it is measured first at its own width and sits at the end of
        // the row. Its colors come from MaterialTheme.colorScheme rather than VariantColors.
        Text(
            text = value,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurface,
        )
    }
}
