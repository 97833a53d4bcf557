/*
 * Renders a server-pairing form with a URL field, an access-token field and a connect button. Both
 * fields read and write caller-owned MutableState values, so the caller holds the entered text.
 * Pressing the button passes the current text to onPair and stores the returned error, or an empty
 * string on null, in localError, which this code writes but never reads.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.lormenia.chat.ui.Strings
import com.lormenia.chat.ui.theme.monoStyle

/**
 * The onPair callback returns synchronously; an in-progress connection is signalled only through
 * the connecting flag.
 */
@Composable
private fun AnimatedVisibilityScope.PairingScreenContent(
    connecting: Boolean,
    onPair: (serverUrl: String, token: String) -> String?,
    url: MutableState<String>,
    strings: Strings,
    token: MutableState<String>,
    localError: MutableState<String>,
) {

    // Stacks the two fields and the button with 10 dp gaps between them.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The placeholder is only a hint; the field's value comes from url.value and stays empty
        // until typed.
        OutlinedTextField(
            value = url.value, onValueChange = { url.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(strings.serverUrl) },
            placeholder = { Text("https://server.example") },
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
        )
        // Each keystroke is written straight into token.value, and monoStyle renders the token in
        // a monospaced style.
        OutlinedTextField(
            value = token.value, onValueChange = { token.value = it },
            modifier = Modifier.fillMaxWidth(),
            textStyle = monoStyle,
            label = { Text(strings.accessToken) },
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
        )

        // For example, a URL of "   " is blank, so the button stays disabled. While connecting is
        // true it is also disabled, so onPair cannot be called again until the caller clears that
        // flag.
        val canSubmit = url.value.isNotBlank() && token.value.isNotBlank() && !connecting
        Button(
            onClick = {
                // A null result from onPair clears the error message
                localError.value = onPair(url.value, token.value) ?: ""
            },
            modifier = Modifier.fillMaxWidth().height(46.dp),
            enabled = canSubmit,
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF10A37F),
                contentColor = Color.White,
            ),
        ) {
            // The spinner replaces the label whenever connecting is true, which is also when
            // canSubmit keeps the button disabled.
            if (connecting) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
            } else {
                Text(strings.connect)
            }
        }
    }
}
