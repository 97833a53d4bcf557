/*
 * Tears down a terminal WebView when its Compose effect leaves. The owner is notified first, while
 * the view is still usable. The view is destroyed last because it cannot be used after destroy.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.DisposableEffectResult

internal class TerminalWebViewDisposable(
    private val onDisposed: (String, TerminalWebViewImpl) -> Unit,
    private val tabId: String,
    private val webView: TerminalWebViewImpl
) : DisposableEffectResult {
    override fun dispose() {
        onDisposed(tabId, webView)
        webView.removeJavascriptInterface("android")
        webView.stopLoading()
        webView.destroy()
    }
}
