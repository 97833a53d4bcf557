/*
 * Holds one saved PC's connection, wake-on-LAN, session and model preferences as an immutable
 * record. candidateUrls merges its address fields into one ordered list of URLs to try.
 */
package com.lormenia.chat.data

import java.util.UUID

/** A saved PC profile. */
data class PcProfile(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val baseUrl: String,
    val token: String = "",
    val mac: String = "",
    val wolBroadcast: String = "255.255.255.255",
    val wolPort: Int = 9,
    val lastCwd: String = "",
    val lastSession: String = "",
    val favoriteSessions: List<String> = emptyList(),
    val autoConnect: Boolean = true,
    val favoriteModels: List<String> = emptyList(),
    val modelUsageCounts: Map<String, Int> = emptyMap(),
    val fallbackModel: String = "",
    val useDockerWol: Boolean = false,
    val dockerWolUrl: String = "",
    val dockerWolToken: String = "",
    val lanUrl: String = "",
    val tailscaleUrl: String = "",
    val endpoints: List<String> = emptyList(),
) {
    /**
     * Compute the unique, normalized candidate URLs in priority order.
     *
     * Priority:
     * 1. baseUrl
     * 2. lanUrl
     * 3. tailscaleUrl
     * 4. endpoints (secondary candidates)
     */
    fun candidateUrls(): List<String> = buildList {
        // baseUrl goes in even when blank; the later filter drops any entry that normalizes to
        // blank.
        add(baseUrl)
        if (lanUrl.isNotBlank()) add(lanUrl)
        // Blank optional URLs are skipped here, before normalization runs.
        if (tailscaleUrl.isNotBlank()) add(tailscaleUrl)
        // distinct keeps the first occurrence, so an endpoint that normalizes to the same URL as
        // lanUrl stays in lanUrl's earlier slot.
        addAll(endpoints)
    }.map { com.lormenia.chat.data.SettingsStore.normalizeBaseUrl(it) }
        .filter { it.isNotBlank() }
        .distinct()
}
