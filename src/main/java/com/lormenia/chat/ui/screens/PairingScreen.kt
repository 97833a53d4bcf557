/*
 * Draws the first-launch pairing screen and keeps the manual form's state, while connecting is
 * left to the caller's callbacks. PairingScreen holds the url, token, form visibility and form
 * error in remembered state and passes them down to PairForm, which has no state of its own and
 * only renders the fields and reports edits and submit. A submit calls onPair synchronously, and a
 * non-empty returned string becomes the form error. The caller drives progress and failure through
 * the connecting and error parameters. The form's own error wins while it is non-blank, and any
 * edit or the retry button clears it so the caller's error shows again.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lormenia.chat.ui.LocalStrings
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.components.OmpAvatar
import com.lormenia.chat.ui.components.OmpIcons
import com.lormenia.chat.ui.theme.VariantColors

/**
 * First-launch pairing screen: scan the QR code shown on the PC through
 * [onScan], or open the manual form and pair with a URL and token.
 */
@Composable
fun PairingScreen(
    connecting: Boolean,
    error: String,
    onScan: () -> Unit,
    onPair: (url: String, token: String) -> String,
    onRetry: () -> Unit = {},
    onMessage: (String) -> Unit = {},
    // Escape to the main screen.
    onHome: () -> Unit = {},
) {
    val s = LocalStrings.current
    val scheme = MaterialTheme.colorScheme

    // Local error from the pairing form; when blank, `error` is shown instead.
    var manual by remember { mutableStateOf(false) }
    // The url and token live here rather than in PairForm, so hiding and reopening the form keeps
    // what was typed. Plain remember does not carry them across activity recreation.
    var url by remember { mutableStateOf("") }
    var token by remember { mutableStateOf("") }
    // Set only from onPair's return value. It is reset to empty on every field edit and by the
    // retry button.
    var localError by remember { mutableStateOf("") }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(VariantColors.background),
    ) {
        // The inset and IME paddings come before verticalScroll, so they shrink the scroll
        // viewport instead of scrolling away with the content. The horizontal padding comes after
        // it and so pads the scrolled content itself.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                // Lift the content above the keyboard when the manual-pairing
                // fields grow it open — otherwise the button sits behind the IME.
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 26.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(64.dp))

            // Brand mark — the omp "sparkle" in an accent-tinted disc.
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(VariantColors.accent.copy(alpha = 0.16f))
                    .border(1.dp, VariantColors.accent.copy(alpha = 0.35f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    OmpIcons.sparkle,
                    contentDescription = null,
                    tint = VariantColors.accent,
                    modifier = Modifier.size(32.dp),
                )
            }

            Spacer(Modifier.height(26.dp))
            Text(
                s.welcomeTitle,
                color = scheme.onBackground,
                style = MaterialTheme.typography.headlineSmall,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(10.dp))
            Text(
                s.welcomeText,
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(horizontal = 4.dp),
            )

            Spacer(Modifier.height(28.dp))

            // Camera scan.
            Button(
                onClick = onScan,
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF10A37F),
                    contentColor = Color.White,
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
            ) {
                Icon(OmpIcons.chat, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text(s.scanQr, style = MaterialTheme.typography.labelLarge)
            }

            // This only flips visibility. The url, token and form error stay in state while the
            // form is hidden.
            TextButton(onClick = { manual = !manual }) {
                Text(
                    s.manualPair,
                    style = MaterialTheme.typography.labelLarge,
                    color = scheme.onSurfaceVariant,
                )
            }

            // Only the enter transition is given; hiding uses AnimatedVisibility's default exit.
            AnimatedVisibility(visible = manual, enter = fadeIn() + expandVertically()) {
                // Both change lambdas clear localError along with the new text, so a stale form
                // error goes away on the first keystroke. On submit, a non-empty result from
                // onPair becomes localError, and an empty one leaves localError as it was.
                PairForm(
                    url = url,
                    onUrlChange = { url = it; localError = "" },
                    token = token,
                    onTokenChange = { token = it; localError = "" },
                    onSubmit = {
                        val err = onPair(url, token)
                        if (err.isNotEmpty()) localError = err
                    },
                    connecting = connecting,
                    strings = s,
                )
            }

            // This depends only on the caller's connecting flag. The same flag disables the form's
            // connect button, so the user cannot submit again while this spinner shows.
            if (connecting) {
                Spacer(Modifier.height(18.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        strokeWidth = 2.dp,
                        color = scheme.primary,
                    )
                    Spacer(Modifier.width(10.dp))
                    Text(
                        s.connecting,
                        style = MaterialTheme.typography.labelMedium,
                        color = scheme.onSurfaceVariant,
                    )
                }
            }

            // For example, with localError "" and error "Timeout" the card shows "Timeout". With
            // localError "Bad token" the card shows that and hides error until an edit clears
            // localError. Because ifBlank is used, a whitespace-only form error also falls back to
            // error.
            val shownError = localError.ifBlank { error }
            // If both strings are blank or only whitespace, the card and its spacer are left out
            // entirely.
            if (shownError.isNotBlank()) {
                Spacer(Modifier.height(16.dp))
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    color = scheme.errorContainer.copy(alpha = 0.55f),
                ) {
                    Text(
                        shownError,
                        modifier = Modifier.padding(14.dp),
                        color = scheme.onErrorContainer,
                        style = MaterialTheme.typography.bodySmall,
                        textAlign = TextAlign.Center,
                    )
                }
            }

            // Retry / escape: clear the form and the error and start pairing over.
            Spacer(Modifier.height(12.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Local state is cleared first, then onRetry asks the caller to reset, and then a
                // fixed notice goes to onMessage. manual is not touched, so an open form stays
                // open but empty. The caller's error parameter can only be cleared by the caller,
                // presumably through onRetry.
                TextButton(
                    onClick = {
                        localError = ""
                        url = ""
                        token = ""
                        onRetry()
                        onMessage("Nullstilt - prøv å skanne QR-koden på nytt")
                    },
                ) {
                    Text(
                        "Tilbake / prøv igjen",
                        style = MaterialTheme.typography.labelMedium,
                        color = scheme.onSurfaceVariant,
                    )
                }
                // onHome is passed straight through and nothing local is reset here.
                TextButton(onClick = onHome) {
                    Text(
                        "Gå til hovedskjerm",
                        style = MaterialTheme.typography.labelMedium,
                        color = scheme.onSurfaceVariant.copy(alpha = 0.6f),
                    )
                }
            }

            Spacer(Modifier.height(22.dp))

            // Steps card — what to do on the PC.
            Surface(
                modifier = Modifier.fillMaxWidth().border(1.dp, scheme.outlineVariant, RoundedCornerShape(14.dp)),
                shape = RoundedCornerShape(14.dp),
                color = scheme.surfaceContainerLow,
            ) {
                Column(modifier = Modifier.padding(14.dp), horizontalAlignment = Alignment.Start) {
                    Text(
                        text = "1 · ${s.connectedPc}",
                        style = MaterialTheme.typography.labelMedium,
                        color = scheme.onSurface,
                    )
                    Spacer(Modifier.height(8.dp))
                    // Selectable command so the user can copy it.
                    SelectionContainer {
                        // The whole annotated line is selectable, including its fixed English
                        // hint. Only the numbered step headings around it come from Strings.
                        Text(
                            buildAnnotatedString {
                                withStyle(SpanStyle(color = VariantColors.accent)) { append("/chat") }
                                append("  ·  ")
                                withStyle(SpanStyle(color = scheme.onSurfaceVariant)) { append("scan the QR code in your pi terminal") }
                            },
                            fontFamily = FontFamily.Monospace,
                            fontSize = 12.sp,
                            lineHeight = 18.sp,
                        )
                    }
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "2 · ${s.scanHint}",
                        style = MaterialTheme.typography.labelMedium,
                        color = scheme.onSurface,
                    )
                }
            }

            Spacer(Modifier.height(24.dp))

            Row(verticalAlignment = Alignment.CenterVertically) {
                OmpAvatar(size = 18.dp, sealed = true)
                Spacer(Modifier.width(7.dp))
                Text(s.tagline, style = MaterialTheme.typography.labelSmall, color = scheme.onSurfaceVariant.copy(alpha = 0.7f))
            }
            Spacer(Modifier.height(28.dp))
        }
    }
}

@Composable
private fun SuggestionChip(text: String, onClick: () -> Unit) {
    val container = MaterialTheme.colorScheme.surfaceContainerHigh
    val shape = CircleShape
    Surface(
        shape = shape,
        color = container,
        modifier = Modifier
            .clip(shape)
            .clickable { onClick() },
    ) {
        Text(
            text,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 9.dp),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** The manual pairing form: the bridge's address and token, and the connect button. */
@Composable
private fun PairForm(
    url: String,
    onUrlChange: (String) -> Unit,
    token: String,
    onTokenChange: (String) -> Unit,
    onSubmit: () -> Unit,
    connecting: Boolean,
    strings: Strings,
) {
    // The parent passes in every value and receives every change, so this form holds no state of
    // its own.
    Column(Modifier.fillMaxWidth().padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The placeholder is only a visual hint. The url reaches onPair exactly as typed, with no
        // trimming or validation in this form.
        OutlinedTextField(url, onUrlChange, Modifier.fillMaxWidth(), label = { Text(strings.serverUrl) }, singleLine = true,
            placeholder = { Text("http://192.168.1.10:7777") })
        // PasswordVisualTransformation only masks what is displayed. onTokenChange and onPair
        // still receive the raw token.
        OutlinedTextField(token, onTokenChange, Modifier.fillMaxWidth(), label = { Text(strings.accessToken) }, singleLine = true,
            visualTransformation = PasswordVisualTransformation())
        // The button is enabled only while not connecting and while url has at least one
        // non-whitespace character; an empty token is still allowed through. For example, url "
        // " keeps it disabled, and any url with token "" enables it.
        Button(onClick = onSubmit, enabled = !connecting && url.isNotBlank(), modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(10.dp)) { Text(strings.connect) }
    }
}
