/*
 * Polls the PC of one profile up to 24 rounds and records progress in the view model's per-profile
 * status map. A failed TCP probe records "wol_sent". A successful probe records "pc_available",
 * and then the repository's connection test must contain "OK" before the status becomes
 * "connected" and the loop returns. If no round gets that far, the status ends as "offline".
 */
package com.lormenia.chat.ui

import com.lormenia.chat.data.PcProfile

import java.net.InetSocketAddress
import java.net.Socket

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private suspend fun wakePcLoop(viewModel: AppViewModel, profile: PcProfile) {
    delay(5000L)
    // Each round waits at least five seconds, so giving up takes over two minutes.
    repeat(24) {
        // TCP probe on port 7777 of the host taken from the base URL.
        val ping = withContext(Dispatchers.IO) {
            runCatching {
                val socket = Socket()
                val host = profile.baseUrl.substringAfter("://").substringBefore(":").ifBlank { profile.baseUrl }
                socket.connect(InetSocketAddress(host, 7777), 2000)
                socket.close()
                true
            }.getOrDefault(false)
        }
        if (!ping) {
            // Adding the pair replaces only this profile's entry and leaves other profiles'
            // statuses intact.
            viewModel._pcStatus.value = viewModel._pcStatus.value + (profile.id to "wol_sent")
            delay(5000L)
        } else {
            viewModel._pcStatus.value = viewModel._pcStatus.value + (profile.id to "pc_available")
            val ok = viewModel.repository.testConnection()
            if (ok?.contains("OK", true) == true) {
                viewModel._pcStatus.value = viewModel._pcStatus.value + (profile.id to "connected")
                // The repository only connects if this profile is still the active one.
                if (viewModel.pcProfiles.activeId() == profile.id) viewModel.repository.connect()
                return
            }
            delay(5000L)
        }
    }
    viewModel._pcStatus.value = viewModel._pcStatus.value + (profile.id to "offline")
}
