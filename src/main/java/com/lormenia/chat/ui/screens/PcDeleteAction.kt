/*
 * Callable that deletes a PC profile by id through the view model, then posts a toast naming the
 * profile it captured.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.PcProfile
import com.lormenia.chat.ui.AppViewModel

internal class PcDeleteAction(
    private val viewModel: AppViewModel,
    private val profile: PcProfile,
    private val toast: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        viewModel.deletePcProfile(profile.id)
        toast.value = "Slettet ${profile.name}"
    }
}
