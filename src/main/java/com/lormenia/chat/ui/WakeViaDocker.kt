/*
 * Asks an HTTP wake service to wake a PC, running on the IO dispatcher. It POSTs to the PC's wake
 * endpoint. On a 404 it registers the PC by POSTing a JSON description to the collection endpoint,
 * then POSTs the wake again. Any thrown error gives false, and only a 2xx final wake response
 * gives true.
 */
package com.lormenia.chat.ui

import com.lormenia.chat.data.PcProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

suspend fun AppViewModel.wakeViaDocker(profile: PcProfile): Boolean = withContext(Dispatchers.IO) {
    try {
        // Blank profile URL and token fall back to the global settings values.
        val url = profile.dockerWolUrl.ifBlank { settings.state.value.wolServiceUrl }
        val token = profile.dockerWolToken.ifBlank { settings.state.value.wolServiceToken }
        if (url.isBlank()) { false } else {
            val base = url.trimEnd('/')
            val endpoint = "$base/pcs/${profile.id}/wake"
            val conn = URL(endpoint).openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.connectTimeout = 8000; conn.readTimeout = 8000
            if (token.isNotBlank()) conn.setRequestProperty("Authorization", "Bearer $token")
            // Try the wake endpoint first
            val wakeCode = try { conn.responseCode } finally { conn.disconnect() }
            // If PC not registered (404), auto-register and retry
            if (wakeCode == 404) {
                val hostIp = profile.baseUrl.substringAfter("://").substringBefore(":").ifBlank { profile.baseUrl }
                val body = JSONObject().apply {
                    put("id", profile.id); put("name", profile.name.ifBlank { "PC" })
                    put("mac", profile.mac); put("ip", hostIp); put("host", hostIp)
                    put("port", 7777); put("broadcast", profile.wolBroadcast.ifBlank { "255.255.255.255" })
                    put("wolPort", profile.wolPort)
                }
                val c2 = URL("$base/pcs").openConnection() as HttpURLConnection
                c2.requestMethod = "POST"; c2.connectTimeout = 8000; c2.readTimeout = 8000
                c2.setRequestProperty("Content-Type", "application/json")
                if (token.isNotBlank()) c2.setRequestProperty("Authorization", "Bearer $token")
                c2.doOutput = true
                c2.outputStream.use { it.write(body.toString().toByteArray()) }
                // The registration status is read only to complete the request and is not checked,
                // so the retry runs even if registration failed.
                try { c2.responseCode } finally { c2.disconnect() }
                // Now retry wake
                val c3 = URL("$base/pcs/${profile.id}/wake").openConnection() as HttpURLConnection
                c3.requestMethod = "POST"; c3.connectTimeout = 8000; c3.readTimeout = 8000
                if (token.isNotBlank()) c3.setRequestProperty("Authorization", "Bearer $token")
                val code = try { c3.responseCode } finally { c3.disconnect() }
                code in 200..299
            } else {
                wakeCode in 200..299
            }
        }
    } catch (e: Throwable) { false }
}
