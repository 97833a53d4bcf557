/*
 * Result of probing one URL; host falls back to the raw url when parsing finds none.
 */
package com.lormenia.chat.data

import java.net.URI

data class EndpointProbe(
    val url: String,
    val ok: Boolean,
    val reason: String = "",
    val version: String = "",
    val hosts: List<String> = emptyList(),
) {
    val host: String get() = runCatching { URI(url).host ?: url }.getOrDefault(url)
}
