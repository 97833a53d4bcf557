/*
 * Probes all endpoints of a PC profile on the IO dispatcher and stores the results under the
 * profile id. It then sets the profile's status to connected or offline.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.EndpointProbe
import com.lormenia.chat.data.EndpointResolver
import com.lormenia.chat.data.PcProfile
import com.lormenia.chat.ui.AppViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun probeAndReport(
    profile: PcProfile,
    viewModel: AppViewModel,
    probeReport: MutableState<Map<String, List<EndpointProbe>>>,
) {
    val results = withContext(Dispatchers.IO) { EndpointResolver.probeAll(profile) }
    // Adding the pair replaces only this profile's entry, so other profiles' reports stay.
    probeReport.value = probeReport.value + (profile.id to results)
    // The first reachable endpoint becomes the profile's preferred one
    val winner = results.firstOrNull { it.ok }
    if (winner != null) {
        viewModel.updatePcStatus(profile.id, "connected")
        // Nothing is promoted when the reachable endpoint already is the base URL.
        if (winner.url != profile.baseUrl) viewModel.promoteEndpoint(winner.url, profile.id)
    } else {
        viewModel.updatePcStatus(profile.id, "offline")
    }
}
