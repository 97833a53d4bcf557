package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.PcProfile

internal class PcWakeResultHandler(
    private val profile: PcProfile,
    private val busyId: MutableState<String?>,
    private val toast: MutableState<String?>,
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        // Clears the busy marker set by PcWakeAction whether or not the packet was sent, unless
        // another card has taken it.
        if (busyId.value == profile.id) busyId.value = null
        toast.value =
            if (success) "WOL-pakke sendt til ${profile.name}"
            else "Kunne ikke sende WOL-pakke"
    }
}
