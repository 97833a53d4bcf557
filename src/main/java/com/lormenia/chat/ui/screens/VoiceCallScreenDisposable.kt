package com.lormenia.chat.ui.screens

import android.view.View

import androidx.compose.runtime.DisposableEffectResult

/** Releases the keep-screen-on hold on the view when disposed. */
internal class VoiceCallScreenDisposable(private val view: View) : DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves composition or its keys change.
     */
    override fun dispose() {
        view.keepScreenOn = false
    }
}
