package com.lormenia.chat.ui

import androidx.lifecycle.viewModelScope
import com.lormenia.chat.data.PcProfile
import com.lormenia.chat.data.WolSender
import kotlinx.coroutines.launch

fun AppViewModel.wakePc(profile: PcProfile, onResult: (Boolean) -> Unit) {
    viewModelScope.launch {
        // Use the Docker WOL service when one is configured, otherwise send the magic packet directly
        val ok = if (profile.useDockerWol && profile.dockerWolUrl.isNotBlank() || settings.state.value.wolServiceUrl.isNotBlank()) {
            // Also reached when only the global service URL is set, because && binds before ||, so
            // useDockerWol alone doesn't decide the route.
            wakeViaDocker(profile)
        } else {
            WolSender.send(profile.mac, profile.wolBroadcast, profile.wolPort)
        }
        // Update status: mark as "starting" if WOL succeeded, otherwise "offline"
        _pcStatus.value = _pcStatus.value + (profile.id to if (ok) "starting" else "offline")
        onResult(ok)
        // After a successful send, follow up in a separate coroutine
        if (ok) {
            // Overwrites "starting" right after onResult, so collectors may see only "wol_sent".
            _pcStatus.value = _pcStatus.value + (profile.id to "wol_sent")
            viewModelScope.launch { wakePcSent(profile) }
        }
    }
}
