/*
 * Toggles a PC profile: the active profile is disconnected, and any other profile is switched to.
 * Either way a toast names the profile.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.lormenia.chat.data.PcProfile
import com.lormenia.chat.ui.AppViewModel

private class PcToggleAction(
    private val profile: PcProfile,
    private val viewModel: AppViewModel,
    private val activeId: State<String>,
    private val toast: MutableState<String>,
    private val busyId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        if (profile.id == activeId.value) {
            viewModel.disconnectPc(profile.id)
            toast.value = "Frakoblet ${profile.name}"
            return
        }
        // The busy id is set before switchPc and cleared once that call returns.
        busyId.value = profile.id
        viewModel.switchPc(profile.id)
        busyId.value = null
        toast.value = "Byttet til ${profile.name}"
    }
}
