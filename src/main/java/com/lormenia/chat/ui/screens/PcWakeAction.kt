/*
 * Callable that marks the profile busy and asks the view model to wake the PC. The handler it
 * passes clears that busy marker and posts the result toast.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.PcProfile
import com.lormenia.chat.ui.AppViewModel

internal class PcWakeAction(
    private val profile: PcProfile,
    private val viewModel: AppViewModel,
    private val busyId: MutableState<String?>,
    private val toast: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        busyId.value = profile.id
        viewModel.wakePc(profile, PcWakeResultHandler(profile, busyId, toast))
    }
}
