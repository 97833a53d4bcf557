/*
 * Callable that marks its captured profile as the one being edited by writing it into the shared
 * editing state.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.PcProfile

private class PcEditAction(
    private val profile: PcProfile,
    private val editing: MutableState<PcProfile?>,
) : () -> Unit {
    override fun invoke() {
        editing.value = profile
    }
}
