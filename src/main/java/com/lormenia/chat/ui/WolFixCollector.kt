/*
 * Watches repository states and, once the repository is connected and has loaded at least once,
 * fills in a missing MAC address on the active PC profile. It takes the first interface flagged
 * wolCapable, otherwise the first listed one, and saves a profile copy carrying that MAC.
 */
package com.lormenia.chat.ui

import com.lormenia.chat.data.NetworkInterfaceInfo
import com.lormenia.chat.data.PcProfile
import com.lormenia.chat.data.RepoState

import kotlinx.coroutines.flow.FlowCollector

private class WolFixCollector(private val viewModel: AppViewModel) : FlowCollector<RepoState> {
        override suspend fun emit(state: RepoState) {
            if (!state.connected || !state.loadedOnce) return
            val pc = viewModel.activePc() ?: return
            // Profiles that already have a MAC skip the bridge query entirely.
            if (pc.mac.isNotBlank()) return
            try {
                val interfaces: List<NetworkInterfaceInfo> = viewModel.repository.bridge.networkInterfaces()
                val found = interfaces.firstOrNull { it.wolCapable } ?: interfaces.firstOrNull()
                // An empty interface list or a blank MAC saves nothing.
                if (found != null && found.mac.isNotBlank()) {
                    val updated: PcProfile = pc.copy(mac = found.mac)
                    viewModel.savePcProfile(updated)
                }
            } catch (e: Exception) {
                // The MAC is filled in on a later emission if the lookup fails.
            }
        }
    }
