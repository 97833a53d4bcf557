/*
 * Sends a POST with a small JSON confirmation body to the profile's /api/poweroff endpoint on the
 * IO dispatcher. The callback then receives a success flag and a message. Any exception thrown
 * along the way becomes false plus the exception message, or a fixed fallback text.
 */
package com.lormenia.chat.ui

import com.lormenia.chat.data.PcProfile

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun powerOffPc(profile: PcProfile, onResult: (Boolean, String) -> Unit) {
    val (ok, message) = withContext(Dispatchers.IO) {
        try {
            val connection = (URL(profile.baseUrl.trimEnd('/') + "/api/poweroff").openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 8000
                readTimeout = 8000
                setRequestProperty("Content-Type", "application/json")
                if (profile.token.isNotBlank()) setRequestProperty("Authorization", "Bearer ${profile.token}")
                doOutput = true
                // The body is written before responseCode is read.
                outputStream.use { it.write("{\"confirm\":true}".toByteArray()) }
            }
            try {
                val code = connection.responseCode
                val body = try {
                    // For error status codes HttpURLConnection throws here, so the body falls back
                    // to empty instead of aborting the result.
                    connection.inputStream.bufferedReader().readText()
                } catch (e: Exception) {
                    ""
                }
                val success = code in 200..299
                // A blank body is replaced by a fixed text chosen by outcome, so a 204 with no
                // content yields true with the default success text.
                success to if (success) body.ifBlank { "Slår av PC-en." } else body.ifBlank { "Kunne ikke slå av PC-en" }
            } finally {
                connection.disconnect()
            }
        } catch (e: Throwable) {
            false to (e.message ?: "Kunne ikke slå av PC-en")
        }
    }
    // Runs after withContext returns, on the caller's dispatcher rather than the IO thread.
    onResult(ok, message)
}
