/*
 * A WebView subclass that takes backspace and forward-delete away from the page's default editing.
 * It forwards them to the terminal's JavaScript backspace handler instead.
 */
package com.lormenia.chat.ui.screens

import android.content.Context
import android.util.Log
import android.view.KeyEvent
import android.webkit.WebView

internal class TerminalWebViewImpl(context: Context) : WebView(context) {
    /** Routes backspace and forward-delete key presses to the terminal's JavaScript handler. */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only key-down is intercepted; the matching key-up still goes to the normal dispatch.
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_FORWARD_DEL -> {
                    Log.d("OmpChat", "WebView dispatchKeyEvent: backspace/del")
                    evaluateJavascript(
                        "if (typeof window.terminalBackspaceInput === 'function') window.terminalBackspaceInput();",
                        null
                    )
                    // Consuming the event stops WebView from also deleting text on its own.
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }
}
