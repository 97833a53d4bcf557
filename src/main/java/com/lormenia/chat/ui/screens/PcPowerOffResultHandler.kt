/*
 * Result callback for a power-off request: on success it toasts a message naming the profile, and
 * otherwise it shows the message it received.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.PcProfile

internal class PcPowerOffResultHandler(
    private val profile: PcProfile,
    private val toast: MutableState<String?>,
) : (Boolean, String) -> Unit {
    override fun invoke(success: Boolean, msg: String) {
        toast.value = if (success) "Slår av ${profile.name}" else msg
    }
}
