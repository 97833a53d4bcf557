/*
 * Drives one terminal tab's WebView, with every outward callback tagged with tabId and posted
 * through mainHandler. Requests are served by the asset loader, and navigation is held to the
 * asset host. When a page finishes loading, the client checks that xterm.js is defined, pushes the
 * font size, and sends a ready message into the page before announcing readiness. Load and HTTP
 * errors are logged, but only main-frame ones reach onPageError.
 */
package com.lormenia.chat.ui.screens

import android.os.Handler
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.webkit.WebViewAssetLoader

internal class TerminalWebViewClient(
    private val assetLoader: WebViewAssetLoader,
    private val fontSize: Int,
    private val mainHandler: Handler,
    private val onJsError: (String, String) -> Unit,
    private val tabId: String,
    private val onWebViewReady: (String) -> Unit,
    private val onPageError: (String, String) -> Unit
) : WebViewClient() {
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        // A null request or URL, or a path the loader does not match, yields null, so WebView
        // loads it normally.
        return request?.url?.let { assetLoader.shouldInterceptRequest(it) }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A missing request or host becomes "" and is blocked too; returning true cancels the
        // navigation.
        if (request?.url?.host ?: "" != "appassets.androidplatform.net") {
            Log.d("OmpChat", "terminal: blokkerte navigasjon til ${request?.url}")
            return true
        }
        return false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        Log.d("OmpChat", "terminal: WebView lastet $url")
        view?.evaluateJavascript("typeof Terminal") { result ->
            Log.d("OmpChat", "terminal: typeof Terminal = $result")
            // The result arrives JSON-encoded, so an undefined type shows up as the quoted string;
            // both forms are checked.
            if (result == "undefined" || result == "\"undefined\"") {
                mainHandler.post {
                    onJsError(tabId, "xterm.js ble ikke lastet (typeof Terminal = $result)")
                }
            }
        }
        // Each injected call is guarded by a typeof check, so a page without these functions does
        // not throw.
        view?.evaluateJavascript(
            "if (typeof window.terminalSetFontSize === 'function') window.terminalSetFontSize($fontSize)",
            null
        )
        view?.evaluateJavascript(
            "if (typeof window.terminalReceive === 'function') window.terminalReceive(${quoteJson("""{"type":"ready"}""")})",
            null
        )
        // Readiness is reported even if the xterm check above fails; that check only adds a
        // separate error callback.
        mainHandler.post {
            onWebViewReady(tabId)
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        val msg = "${request?.url} -> ${error?.description} (kode ${error?.errorCode})"
        Log.d("OmpChat", "terminal: WebView-feil $msg")
        // Subresource failures are only logged; a null request is treated like a main-frame
        // failure.
        if (request == null || request.isForMainFrame()) {
            mainHandler.post {
                onPageError(tabId, msg)
            }
        }
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        val msg = "${request?.url} -> HTTP ${errorResponse?.statusCode}"
        Log.d("OmpChat", "terminal: HTTP-feil $msg")
        // The same main-frame rule applies, so for example a 404 on a script is logged but not
        // reported.
        if (request == null || request.isForMainFrame()) {
            mainHandler.post {
                onPageError(tabId, msg)
            }
        }
    }
}
