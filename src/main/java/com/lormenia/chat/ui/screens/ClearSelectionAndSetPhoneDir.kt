/*
 * A no-argument callback that clears the selection and resets the phone directory to a one-element
 * list holding the captured name.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.MutableState

class ClearSelectionAndSetPhoneDir(
    private val name: String,
    private val selectedState: MutableState<Set<String>>,
    private val phoneDirState: MutableState<List<String>>
) : () -> Unit {
    override operator fun invoke() { 
        selectedState.value = emptySet()
        phoneDirState.value = listOf(name)
    }
}
