/*
 * Publishes the built diagnostics text into Compose state, then sets the flag that shows it.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState

internal fun showDiagnosticsReport(
    sb: StringBuilder,
    diagReport: MutableState<String>,
    showDiag: MutableState<Boolean>
) {
    diagReport.value = sb.toString()
    showDiag.value = true
}
