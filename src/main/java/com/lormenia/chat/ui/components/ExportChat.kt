/*
 * Provides a round copy-icon chip that opens a popup menu offering 3, 5 or 10 as export counts. It
 * also provides a helper that formats the tail of a message list as labelled plain text and puts
 * it on the system clipboard. The chip owns only the menu's open flag, and the chosen count leaves
 * through onExport. The composable never touches messages or the clipboard itself. The two halves
 * share no state and connect only if the caller passes the chosen count on to the helper.
 */
package com.lormenia.chat.ui.components

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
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
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.lormenia.chat.data.ChatMessage
import com.lormenia.chat.ui.Strings

/**
 * Export-chip med meny: Kopier siste 3, 5 eller 10 chatter.
 */
@Composable
fun ExportChatChip(
    strings: Strings,
    onExport: (Int) -> Unit = {},
    onToast: (String) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Remembered across recompositions so the popup stays open until dismissed; it starts closed
    // again whenever the chip re-enters composition.
    var showMenu by remember { mutableStateOf(false) }
    Box(modifier, contentAlignment = Alignment.TopStart) {
        // Each tap flips the open flag rather than setting it to true.
        Surface(
            onClick = {
                showMenu = !showMenu
            },
            modifier = Modifier.size(32.dp),
            shape = CircleShape,
            color = MaterialTheme.colorScheme.surfaceContainerHigh
        ) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Icon(
                    imageVector = Icons.Default.ContentCopy,
                    contentDescription = strings.exportChat,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        if (showMenu) {
            val density = LocalDensity.current
            // IntOffset takes pixels, so 40dp is rounded to whole pixels; at density 2.0 this
            // gives 80 px, which places the menu just below the 32dp chip.
            val offsetYPx = with(density) { 40.dp.roundToPx() }
            // TopEnd lines up the popup's end edge with the Box's end edge, so the 200dp menu
            // extends toward the start side from the chip. Being focusable lets back presses and
            // outside taps reach onDismissRequest, which closes the menu.
            Popup(
                alignment = Alignment.TopEnd,
                offset = IntOffset(0, offsetYPx),
                onDismissRequest = { showMenu = false },
                properties = PopupProperties(focusable = true)
            ) {
                Surface(
                    modifier = Modifier.width(200.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = MaterialTheme.colorScheme.surfaceContainerHighest,
                    shadowElevation = 8.dp
                ) {
                    Column(
                        modifier = Modifier.padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // All three items get the same dismiss lambda, so picking any count also
                        // closes the menu.
                        ExportMenuItem(strings, strings.exportLast3, 3, onExport, { showMenu = false }, onToast)
                        ExportMenuItem(strings, strings.exportLast5, 5, onExport, { showMenu = false }, onToast)
                        ExportMenuItem(strings, strings.exportLast10, 10, onExport, { showMenu = false }, onToast)
                    }
                }
            }
        }
    }
}

@Composable
private fun ExportMenuItem(
    strings: Strings,
    label: String,
    count: Int,
    onExport: (Int) -> Unit,
    onMenuDismiss: () -> Unit,
    onToast: (String) -> Unit
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                // The menu is closed before the count is handed on, so it is already closed
                // whatever onExport does next.
                onMenuDismiss()
                onExport(count)
            },
        color = MaterialTheme.colorScheme.surfaceContainerHighest
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = label,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Medium,
                color = MaterialTheme.colorScheme.onSurface
            )
        }
    }
}

/**
 * Kopier siste [count] meldinger til utklippstavlen som tekst.
 * Returnerer den kopierte teksten.
 */
fun copyLastNChatsToClipboard(
    context: Context,
    messages: List<ChatMessage>,
    count: Int
): String {
    // An empty list returns early, so the clipboard keeps whatever it held before.
    if (messages.isEmpty()) return ""
    // takeLast keeps the original order, oldest first: with 7 messages and count 5, messages 3
    // through 7 are copied. A count above the list size takes all of them, and a negative count
    // throws IllegalArgumentException.
    val take = messages.takeLast(count)
    // Each message becomes a header line naming the speaker, then its text, then a blank separator
    // line. trimEnd then drops the final separator, along with any trailing whitespace in the last
    // message.
    val text = buildString {
        take.forEach { msg ->
            val who = if (msg.isUser) "Bruker" else "Assistent"
            appendLine("=== $who ===")
            appendLine(msg.text)
            appendLine()
        }
    }.trimEnd()
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The label is only the clip's description; the returned string is exactly the text placed on
    // the clipboard.
    clipboard.setPrimaryClip(ClipData.newPlainText("OmpChat-eksport", text))
    return text
}
