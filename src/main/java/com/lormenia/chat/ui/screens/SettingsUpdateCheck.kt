/*
 * Fetches update information off the main thread and publishes it to three Compose states: the raw
 * result, a status message and a show flag.
 */
package com.lormenia.chat.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.UpdateChecker
import com.lormenia.chat.data.UpdateInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SettingsUpdateCheck(
    private val ctx: Context,
    private val updateInfo: MutableState<UpdateInfo?>,
    private val updateStatus: MutableState<String>,
    private val showUpdate: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The states are written only after withContext returns, back on the caller's dispatcher.
        val fetched = withContext(Dispatchers.IO) { UpdateChecker.fetch(ctx) }
        updateInfo.value = fetched
        // A null result is checked first, then a non-blank error, and only then availability.
        updateStatus.value = when {
            fetched == null -> "Kunne ikke hente oppdateringer"
            fetched.error.isNotBlank() -> "Kunne ikke hente oppdateringer: ${fetched.error}"
            fetched.available -> "Ny versjon ${fetched.androidVersion} tilgjengelig"
            else -> "Du har nyeste versjon"
        }
        // This is set last, so the flag flips only after the info and the status are filled in.
        showUpdate.value = true
    }
}
