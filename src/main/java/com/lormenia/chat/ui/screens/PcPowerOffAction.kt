/*
 * Callable that asks the view model to power off a PC and passes a handler that reports the
 * outcome as a toast.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.PcProfile
import com.lormenia.chat.ui.AppViewModel

internal class PcPowerOffAction(
    private val viewModel: AppViewModel,
    private val profile: PcProfile,
    private val toast: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        viewModel.powerOffPc(profile, PcPowerOffResultHandler(profile, toast))
    }
}
