/*
 * Draws a full-screen voice call view from a RepoState and a VoiceCallState, and sends every user
 * action back out through the callbacks, so the screen keeps no call state of its own beyond
 * animations. VoiceCallScreen builds three areas: a header with connection status and turn count,
 * a scrolling middle with the orb, phase text, level bars, error card and speech cards, and a
 * bottom panel with mute, interrupt, end-call and hands-free controls. The call's phase, active
 * and muted flags drive phaseText for the status line. They also drive InteractiveOrb for colour,
 * icon and tap action, and LevelBars for lit bars. When state.request is set, an approval sheet is
 * drawn over the screen and its answers are forwarded together with that request.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.vector.ImageVector

import com.lormenia.chat.data.RepoState
import com.lormenia.chat.data.UiRequest
import com.lormenia.chat.data.VoiceCallState
import com.lormenia.chat.data.VoicePhase
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.chstgpt.ChatGptApprovalSheet
import com.lormenia.chat.ui.components.OmpIcons
import com.lormenia.chat.ui.components.StatusDot
import com.lormenia.chat.ui.components.shortModel
import com.lormenia.chat.ui.theme.VariantColors

@Composable
fun VoiceCallScreen(
    state: RepoState,
    call: VoiceCallState,
    onStart: () -> Unit,
    onStop: () -> Unit,
    onHandsFree: (Boolean) -> Unit,
    onMute: (Boolean) -> Unit,
    onInterrupt: () -> Unit,
    onAnswer: (UiRequest, String?, Boolean?, Boolean) -> Unit,
    onAnswers: (UiRequest, List<Pair<String, List<String>>>) -> Unit,
    onBack: () -> Unit,
) {
    val s = LocalStrings.current
    val view = LocalView.current
    // The raw level is clamped to 0..1 and then eased over 120 ms, so the orb glow and bars follow
    // it smoothly instead of jumping on each sample. For example, a raw 1.4 animates towards 1.
    val level by animateFloatAsState(
        targetValue = call.level.coerceIn(0f, 1f),
        animationSpec = tween(durationMillis = 120),
        label = "callLevel",
    )
    // Transcribing and Thinking count as one working state here: it shows the spinner, disables
    // the mute button and brings up the stop button.
    val working = call.phase == VoicePhase.Transcribing || call.phase == VoicePhase.Thinking
    val speaking = call.phase == VoicePhase.Speaking

    // Keep the screen on while the call screen is shown.
    DisposableEffect(Unit) {
        view.keepScreenOn = true
        // Clearing the flag on dispose keeps the shared view from staying awake after the screen
        // leaves composition.
        onDispose { view.keepScreenOn = false }
    }

    Column(
        modifier = Modifier.fillMaxSize().statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().height(56.dp)
                .padding(start = 8.dp, end = 12.dp, bottom = 0.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The header back button calls only onBack. The end-call button in the bottom panel is
            // the one that also calls onStop first.
            IconButton(onClick = onBack, modifier = Modifier.size(40.dp)) {
                Icon(
                    Icons.Default.ArrowBack,
                    contentDescription = s.talesamtaleAvslutt,
                    modifier = Modifier.size(20.dp),
                    tint = VariantColors.textPrimary,
                )
            }
            Column(modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start) {
                Text(
                    text = s.talesamtale,
                    color = VariantColors.textPrimary,
                    style = MaterialTheme.typography.titleMedium,
                )
                Row(verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start) {
                    StatusDot(state.connected, 6.dp)
                    Spacer(Modifier.width(5.dp))
                    Text(
                        text = when {
                            // Connecting takes precedence over connected. When connected, the
                            // shortened model name is shown, and s.connected is used when the
                            // model is null or its name shortens to blank.
                            state.connecting -> s.connecting
                            state.connected -> state.chat.model?.name.orEmpty().shortModel()
                                .ifBlank { s.connected }
                            else -> s.disconnected
                        },
                        color = VariantColors.textSecondary,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                    )
                }
            }

            // The counter is hidden at zero. Exactly 1 uses s.talesamtaleTurer and any larger
            // count uses s.talesamtaleTurerFlertall, e.g. "3 " followed by the plural string.
            if (call.turns > 0) {
                Text(
                    text = "${call.turns} ${if (call.turns == 1) s.talesamtaleTurer else s.talesamtaleTurerFlertall}",
                    color = VariantColors.textSecondary,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }

        // weight(1f) gives this column the height left between the header and the bottom panel.
        // The scroll keeps long transcripts or replies from pushing the controls off screen.
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(20.dp))

            // The mute toggle passes the inverse of the current muted flag, so the caller receives
            // the wanted new value rather than a toggle request.
            InteractiveOrb(
                active = call.active,
                muted = call.muted,
                phase = call.phase,
                level = level,
                onStart = onStart,
                onStop = onStop,
                onToggleMute = { onMute(!call.muted) },
                onInterrupt = onInterrupt,
            )
            Spacer(Modifier.height(16.dp))

            Row(verticalAlignment = Alignment.CenterVertically) {
                // The spinner appears only in the two working phases, placed left of the phase
                // text with an 8 dp gap.
                if (working) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(14.dp),
                        color = VariantColors.accent,
                        strokeWidth = 2.dp,
                    )
                    Spacer(Modifier.width(8.dp))
                }
                // Error colouring wins over muted colouring, so a muted call in Error still shows
                // its phase text in the error colour.
                Text(
                    text = phaseText(call, s),
                    color = if (call.phase == VoicePhase.Error) VariantColors.error
                    else if (call.muted) VariantColors.textSecondary
                    else VariantColors.textPrimary,
                    style = MaterialTheme.typography.titleSmall,
                    textAlign = TextAlign.Center,
                )
            }
            // Show how long the reply has been pending.
            if (call.phase == VoicePhase.Thinking && call.elapsedMs > 3000) {
                Spacer(Modifier.height(2.dp))
                // Integer division drops the remainder: 4700 ms shows "4 s". Because the line
                // appears only above 3000 ms, the first value seen is 3.
                Text(
                    text = "${call.elapsedMs / 1000} s · ${s.stoppOmpHint}",
                    color = VariantColors.textSecondary,
                    style = MaterialTheme.typography.labelSmall,
                    textAlign = TextAlign.Center,
                )
            }
            Spacer(Modifier.height(10.dp))
            // The bars light only while the call is active, unmuted and not speaking, so they stay
            // dark during playback even if level is non-zero.
            LevelBars(level = level, active = call.active && !call.muted && !speaking)
            Spacer(Modifier.height(8.dp))

            // Both Error and an inactive call fall to s.talesamtaleHjelp. Otherwise muted shows
            // s.mikrofonAvHint and everything else shows s.stoppOmpHint.
            Text(
                text = if (call.phase == VoicePhase.Error) s.talesamtaleHjelp
                else if (!call.active) s.talesamtaleHjelp
                else if (call.muted) s.mikrofonAvHint
                else s.stoppOmpHint,
                color = VariantColors.textSecondary,
                style = MaterialTheme.typography.labelSmall,
                textAlign = TextAlign.Center,
            )

            // The error card depends only on call.error being non-blank, not on the phase, so it
            // can remain visible after the phase changes.
            if (call.error.isNotBlank()) {
                Spacer(Modifier.height(16.dp))
                Surface(
                    modifier = Modifier.fillMaxWidth().border(
                        width = 1.dp,
                        color = VariantColors.error.copy(alpha = 0.35f),
                        shape = RoundedCornerShape(12.dp),
                    ),
                    shape = RoundedCornerShape(12.dp),
                    color = VariantColors.error.copy(alpha = 0.12f),
                ) {
                    Text(
                        text = call.error,
                        modifier = Modifier.padding(14.dp),
                        color = VariantColors.error,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }

            // Each card appears only when its text is non-blank; the reply card carries the accent
            // border and label colour.
            if (call.transcript.isNotBlank()) {
                Spacer(Modifier.height(18.dp))
                SpeechCard(label = s.talesamtaleDu, text = call.transcript, accent = false)
            }
            if (call.reply.isNotBlank()) {
                Spacer(Modifier.height(10.dp))
                SpeechCard(label = "OMP", text = call.reply, accent = true)
            }
            Spacer(Modifier.height(18.dp))
        }

        // Bottom control area
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(topStart = 18.dp, topEnd = 18.dp),
            color = MaterialTheme.colorScheme.surface,
        ) {
            Column(
                modifier = Modifier.navigationBarsPadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The mute button picks its icon and description from the current muted flag.
                    // The click sends the inverse, as the orb does.
                    val muteIcon = if (call.muted) OmpIcons.micOff else OmpIcons.mic
                    val muteDescription = if (call.muted) s.mikrofonPa else s.mikrofonAv
                    // Mute is usable only on an active call that is neither working nor in Error.
                    ControlButton(
                        icon = muteIcon,
                        description = muteDescription,
                        bg = if (call.muted) VariantColors.error.copy(alpha = 0.18f) else VariantColors.surfaceElevated,
                        tint = if (call.muted) VariantColors.error else VariantColors.textPrimary,
                        enabled = call.active && !working && call.phase != VoicePhase.Error,
                    ) { onMute(!call.muted) }
                    Spacer(Modifier.width(18.dp))
                    // The stop button and its spacer exist only while working or speaking.
                    // Otherwise the row holds just mute and end call, still centred.
                    if (working || speaking) {
                        ControlButton(
                            icon = OmpIcons.stop,
                            description = s.stoppOmp,
                            bg = VariantColors.error.copy(alpha = 0.18f),
                            tint = VariantColors.error,
                            enabled = true,
                        ) { onInterrupt() }
                        Spacer(Modifier.width(18.dp))
                    }
                    // onStop runs before onBack, so the call is stopped before navigating away.
                    // The button is enabled only while active, so an inactive call is left through
                    // the header back button.
                    ControlButton(
                        icon = OmpIcons.callEnd,
                        description = s.talesamtaleAvslutt,
                        bg = VariantColors.error,
                        tint = Color.White,
                        enabled = call.active,
                    ) { onStop(); onBack() }
                }

                Row(
                    modifier = Modifier.fillMaxWidth().padding(start = 20.dp, top = 0.dp, end = 12.dp, bottom = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start) {
                        Text(s.talesamtaleHandsfri, color = VariantColors.textPrimary, style = MaterialTheme.typography.bodyMedium)
                        Text(s.talesamtaleHandsfriBeskrivelse, color = VariantColors.textSecondary, style = MaterialTheme.typography.labelSmall)
                    }
                    // The switch is controlled: it shows call.handsFree and changes only when the
                    // caller updates the state after onHandsFree.
                    Switch(checked = call.handsFree, onCheckedChange = onHandsFree)
                }
            }
        }
    }

    // The sheet is placed after the main Column so it draws on top. The lambdas capture r so each
    // reply is paired with the request being shown.
    state.request?.let { r ->
        ChatGptApprovalSheet(r, { reply, first, second -> onAnswer(r, reply, first, second) },
            { answers -> onAnswers(r, answers) }, {})
    }
}

/**
 * An inactive call in Idle always shows the start text. The when has no else branch, so it
 * compiles only while it names every VoicePhase value.
 */
private fun phaseText(call: VoiceCallState, s: Strings): String {
    if (!call.active && call.phase == VoicePhase.Idle) return s.talesamtaleStart
    // Muting overrides only the Listening text. For example, muted while Thinking still shows
    // s.talesamtaleTenker.
    if (call.muted && call.phase == VoicePhase.Listening) return s.mikrofonAv
    return when (call.phase) {
        VoicePhase.Idle -> s.talesamtaleStart
        VoicePhase.Listening -> s.talesamtaleLytter
        VoicePhase.Transcribing -> s.talesamtaleTolker
        VoicePhase.Thinking -> s.talesamtaleTenker
        VoicePhase.Speaking -> s.talesamtaleSnakker
        VoicePhase.Error -> s.talesamtalePrøvIgjen
    }
}

@Composable
private fun InteractiveOrb(
    active: Boolean,
    muted: Boolean,
    phase: VoicePhase,
    level: Float,
    onStart: () -> Unit,
    onStop: () -> Unit,
    onToggleMute: () -> Unit,
    onInterrupt: () -> Unit,
) {
    // listening, working and speaking all require an active call, but error does not, so an
    // inactive call in Error is still drawn as an error.
    val listening = active && phase == VoicePhase.Listening && !muted
    val working = active && (phase == VoicePhase.Thinking || phase == VoicePhase.Transcribing)
    val speaking = active && phase == VoicePhase.Speaking
    val error = phase == VoicePhase.Error

    // The breath target follows the phase: speaking swings 0.97 to 1.06 every 700 ms, listening
    // 0.97 to 1.035 every 1500 ms, and other states 0.97 to 1.
    val breathe = rememberInfiniteTransition(label = "orbBreath")
    val breath by breathe.animateFloat(
        initialValue = 0.97f,
        targetValue = if (speaking) 1.06f else if (listening) 1.035f else 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(if (speaking) 700 else 1500, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "breathValue",
    )
    // The sweep angle loops 0 to 360 degrees every 2600 ms at constant speed and restarts rather
    // than reversing. It runs in every state, but it is drawn only while working.
    val spin by rememberInfiniteTransition(label = "orbSweep").animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(2600, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "sweepValue",
    )

    // The checks run in order error, muted, working, speaking, then accent, so a muted call that
    // is speaking is drawn grey.
    val orbColor =
        if (error) VariantColors.error
        else if (muted) Color(0xFF5A6470)
        else if (working) VariantColors.accent.copy(alpha = 0.9f)
        else if (speaking) Color(0xFF2FA46A)
        else VariantColors.accent

    Box(
        modifier = Modifier.size(250.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Mic level grows the glow
        Canvas(modifier = Modifier.size((200f + 38f * level).dp)) {
            // When active, glow alpha runs from 0.16 to 0.32 with level, e.g. level 0.5 gives 0.24
            // on a 219 dp canvas. When inactive it stays at 0.07.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        orbColor.copy(alpha = if (active) 0.16f + level * 0.16f else 0.07f),
                        Color.Transparent,
                    ),
                ),
            )
        }
        if (listening) {
            // The pulse is added to the breathe transition only while listening. Its ring spans
            // 0.82×210 ≈ 172 dp up to 0.86×210 ≈ 181 dp at level 0, or 0.93×210 ≈ 195 dp at level
            // 1.
            val pulse by breathe.animateFloat(
                initialValue = 0.82f,
                targetValue = 0.86f + 0.07f * level,
                animationSpec = infiniteRepeatable(
                    animation = tween(1100, easing = FastOutSlowInEasing),
                    repeatMode = RepeatMode.Reverse,
                ),
                label = "pulseRing",
            )
            Canvas(modifier = Modifier.size((pulse * 210f).dp)) {
                drawCircle(
                    color = orbColor.copy(alpha = 0.30f),
                    style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round),
                )
            }
        }
        if (working) {
            // rotate comes before size, so the whole 206 dp canvas turns. The three rings use
            // radii 103, 99 and 95 dp, alpha 0.50, 0.34 and 0.18, and strokes 3, 2 and 1 dp, so
            // the outer ring sits on the canvas edge.
            Canvas(modifier = Modifier.rotate(spin).size(206.dp)) {
                repeat(3) { index ->
                    drawCircle(
                        color = VariantColors.accent.copy(alpha = 0.50f - index * 0.16f),
                        radius = (103 - index * 4).dp.toPx(),
                        style = Stroke(width = (3 - index).dp.toPx(), cap = StrokeCap.Round),
                    )
                }
            }
        }
        // When active: tap to interrupt or toggle mute; otherwise tap to start
        val onClick = if (active && !error) {
            // During working or speaking a tap interrupts, and while listening a tap toggles mute.
            // In Error, or when inactive, a tap calls onStart, so retrying after an error goes
            // through start.
            if (working || speaking) onInterrupt else onToggleMute
        } else onStart
        // The interaction source is remembered across recompositions, and the null indication
        // means the orb shows no ripple on tap.
        val source = remember { MutableInteractionSource() }
        // Only unmuted, non-error orbs breathe; muted or error orbs stay fixed at 118 dp. For
        // example, the speaking peak gives 118×1.06 ≈ 125 dp.
        Surface(
            modifier = Modifier.size((118 * if (muted || error) 1f else breath).dp)
                .clip(CircleShape).clickable(source, null, onClick = onClick),
            shape = CircleShape,
            color = orbColor,
        ) {
            Box(
                contentAlignment = Alignment.Center,
            ) {
                Canvas(modifier = Modifier.size(118.dp)) {
                    // The white highlight is centred at 35% of the width and 30% of the height,
                    // giving an off-centre sheen. It sits inside the Surface, so it scales with
                    // the breathing orb.
                    drawCircle(
                        brush = Brush.radialGradient(
                            colors = listOf(Color.White.copy(alpha = 0.28f), Color.Transparent),
                            center = Offset(size.width * 0.35f, size.height * 0.3f),
                            radius = 0.85f * size.minDimension,
                        ),
                    )
                }
                // Inactive and error both show the phone icon. An active call that is idle or
                // listening falls through to mic, and muted wins over working and speaking.
                Icon(
                    imageVector = if (!active) OmpIcons.phone
                    else if (error) OmpIcons.phone
                    else if (muted) OmpIcons.micOff
                    else if (working) OmpIcons.stop
                    else if (speaking) OmpIcons.waveform
                    else OmpIcons.mic,
                    contentDescription = null,
                    modifier = Modifier.size(46.dp),
                    tint = Color.White,
                )
            }
        }
    }
}

@Composable
private fun ControlButton(
    icon: ImageVector,
    description: String,
    bg: Color,
    tint: Color,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // enabled reaches only clickable, so a disabled button keeps its colours and just ignores
    // taps; any dimming has to come from the bg and tint the caller passes.
    val source = remember { MutableInteractionSource() }
    Surface(
        modifier = Modifier.size(52.dp).clip(CircleShape)
            .clickable(source, null, enabled = enabled, onClick = onClick),
        shape = CircleShape,
        color = bg,
    ) {
        Box(
            contentAlignment = Alignment.Center,
        ) {
            Icon(imageVector = icon, contentDescription = description,
                modifier = Modifier.size(22.dp), tint = tint)
        }
    }
}

@Composable
private fun LevelBars(level: Float, active: Boolean) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Bar i lights when level is at least (i+1)/8, giving thresholds 0.125 to 0.875. Level 0.3
        // lights two bars, and only level 0.875 or above lights all seven. Heights grow from 8 to
        // 20 dp.
        repeat(7) { index ->
            val lit = active && level >= (index + 1) / 8f
            Box(
                modifier = Modifier
                    .width(4.dp)
                    .height((8 + index * 2).dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(if (lit) VariantColors.accent else VariantColors.divider),
            )
        }
    }
}

@Composable
private fun SpeechCard(label: String, text: String, accent: Boolean) {
    // Only accent cards get the 1 dp accent border and an accent label. Both kinds share the
    // elevated surface colour and the 14 dp corners.
    Surface(
        modifier = Modifier.fillMaxWidth().then(
            if (accent) Modifier.border(1.dp, VariantColors.accent.copy(alpha = 0.35f),
                RoundedCornerShape(14.dp))
            else Modifier
        ),
        shape = RoundedCornerShape(14.dp),
        color = VariantColors.surfaceElevated,
    ) {
        Column(modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            Text(
                label,
                color = if (accent) VariantColors.accent else VariantColors.textSecondary,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(6.dp))
            Text(text, color = VariantColors.textPrimary, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
