/*
 * Returns a text dump of the active tab's terminal page, or a fallback message when that tab has
 * no WebView.
 */
package com.lormenia.chat.ui.screens

import android.webkit.WebView

internal suspend fun terminalBufferDump(webViews: Map<String, WebView>, activeTabId: String): String {
    val wv = webViews[activeTabId] ?: return "(ingen WebView)"
    return wv.evaluateJavascript("window.terminalDump ? window.terminalDump(120) : '(utilgjengelig)'")
}
