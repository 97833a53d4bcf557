/*
 * Shows a crash report full screen: a heading, a short explanation, the report in a scrollable
 * monospace area, two buttons and a tip line. Every visible string is picked in English or
 * Norwegian by the english flag. The copy button puts the whole report on the clipboard and shows
 * a short toast. The continue button only calls the caller's onContinue, so leaving this screen is
 * up to the caller.
 */
package com.lormenia.chat.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lormenia.chat.ui.theme.OmpTheme
import com.lormenia.chat.ui.theme.monoStyle

/**
 * Vises når appen ble lukket uventet ved forrige oppstart.
 */
@Composable
fun CrashScreen(report: String, english: Boolean, onContinue: () -> Unit) {
    // Read here during composition, because composition locals cannot be read inside the
    // non-composable onClick lambda below.
    val cm = LocalClipboardManager.current
    // Captured for the same reason as the clipboard manager; the copy button uses it for its
    // Toast.
    val ctx = LocalContext.current
    // The theme gets literal arguments, so this screen's styling never depends on anything passed
    // into CrashScreen.
    OmpTheme("dark", false, 1f) {
        // Paints the whole window in the background colour so nothing behind the screen shows
        // through.
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            // The Scaffold's inner padding is applied before the fixed 20 dp, so system insets and
            // the content margin add together.
            Scaffold { inner ->
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(inner)
                        .padding(20.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = if (english) "OmpChat stopped" else "OmpChat stoppet",
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleLarge
                    )
                    Spacer(Modifier.height(6.dp))
                    Text(
                        text = if (english)
                            "The app hit an unexpected error on the previous launch. The technical details are below."
                        else
                            "Appen fikk en uventet feil ved forrige oppstart. De tekniske detaljene står under.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Spacer(Modifier.height(14.dp))
                    // weight(1f) gives the report all the height left after the fixed texts,
                    // spacers and buttons. A long stack trace then scrolls inside this area
                    // instead of pushing the buttons off the screen, since the Column itself does
                    // not scroll. The explicit fontFamily takes precedence over any family set in
                    // monoStyle.
                    Text(
                        text = report,
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState()),
                        fontFamily = FontFamily.Monospace,
                        style = monoStyle
                    )
                    Spacer(Modifier.height(14.dp))
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Both buttons have weight 1f, so they split the row's width equally after
                        // the 10 dp gap. The report is copied as an AnnotatedString with no
                        // styling.
                        Button(
                            onClick = {
                                cm.setText(AnnotatedString(report))
                                Toast.makeText(ctx, if (english) "Crash report copied" else "Feilmeldingen er kopiert", Toast.LENGTH_SHORT).show()
                            },
                            modifier = Modifier.weight(1f)
                        ) { Text(if (english) "Copy report" else "Kopier feilmelding") }
                        // Continuing neither copies nor discards the report here; the callback
                        // alone decides what happens next.
                        OutlinedButton(
                            onClick = onContinue,
                            modifier = Modifier.weight(1f)
                        ) { Text(if (english) "Continue" else "Fortsett") }
                    }
                    // A small 4 dp gap keeps the tip visually tied to the buttons above it.
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = if (english)
                            "Tip: send the copied text to the developer, then continue."
                        else
                            "Tips: send den kopierte teksten til utvikleren, og trykk Fortsett.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
    }
}
