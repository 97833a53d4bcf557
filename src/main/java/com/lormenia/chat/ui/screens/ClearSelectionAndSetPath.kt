/*
 * A no-argument callback that empties the selection and then points the PC path state at the
 * captured place's path.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState
import com.lormenia.chat.data.FsPlace

class ClearSelectionAndSetPath(
    private val place: FsPlace,
    private val selectedState: MutableState<Set<String>>,
    private val pcPathState: MutableState<String>
) : () -> Unit {
    override operator fun invoke() { 
        selectedState.value = emptySet()
        pcPathState.value = place.path
    }
}
