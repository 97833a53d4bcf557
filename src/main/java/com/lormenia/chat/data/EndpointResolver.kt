package com.lormenia.chat.data

import android.util.Log
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.URI
import java.net.URL
import java.net.UnknownHostException
import org.json.JSONObject

/**
 * Finner riktig adresse å kontakte på en PC: prøv hver kandidat med `GET /api/ping` og bruk
 * den første som svarer. Ping-svaret kan inneholde `hosts`, som kan legges til som kandidater.
 */
object EndpointResolver {

    private const val TAG = "OmpChat"

    /** Kandidatadressene for denne PC-en. */
    fun candidates(pc: PcProfile): List<String> = pc.candidateUrls()

    /**
     * Settings hold only a single base URL, so this yields a one-element list, or an empty list
     * when that URL is blank.
     */
    fun candidates(settings: SettingsStore): List<String> =
        settings.baseUrl().let { if (it.isBlank()) emptyList() else listOf(it) }

    /** Pinger [url]. Returnerer det serveren faktisk sa om seg selv, eller hvorfor ikke. */
    fun probe(url: String, token: String? = null, timeoutMs: Int = 1800): EndpointProbe {
        val base = SettingsStore.normalizeBaseUrl(url)
        // Input that normalizes to blank fails here without opening a connection, and the probe
        // reports the raw input rather than the normalized base.
        if (base.isBlank()) return EndpointProbe(url, false, "ugyldig adresse")
        var conn: HttpURLConnection? = null
        return try {
            conn = URL("$base/api/ping").openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            // The connect and read timeouts apply separately, so one probe can take up to about
            // twice timeoutMs.
            conn.connectTimeout = timeoutMs
            conn.readTimeout = timeoutMs
            conn.useCaches = false
            if (!token.isNullOrBlank()) conn.setRequestProperty("Authorization", "Bearer $token")
            // Reading responseCode sends the request; network failures surface here as the
            // exceptions caught below.
            val code = conn.responseCode
            // On an error status the errorStream may be null, so the safe call leaves body null
            // instead of throwing.
            val body =
                (if (code in 200..299) conn.inputStream else conn.errorStream)
                    ?.let { it.bufferedReader(Charsets.UTF_8).use { r -> r.readText() } }
            if (code !in 200..299) {
                val reason = when (code) {
                    // 401 and 403 get their own reason so a rejected token reads differently from
                    // other HTTP failures.
                    401, 403 -> "token avvist (HTTP $code)"
                    else -> "HTTP $code"
                }
                EndpointProbe(base, false, reason)
            } else {
                // Any 2xx counts as reachable even if the body is empty or not JSON; the probe
                // then just has a blank version and no hosts.
                val json = runCatching { JSONObject(body ?: "") }.getOrNull()
                val hosts = json?.optJSONArray("hosts")?.let { arr ->
                    (0 until arr.length()).map { arr.optString(it) }.filter { it.isNotBlank() }
                }
                EndpointProbe(base, true, "svarte", json?.optString("version").orEmpty(), hosts.orEmpty())
            }
        } catch (_: SocketTimeoutException) {
            EndpointProbe(base, false, "tidsavbrudd (${timeoutMs}ms)")
        } catch (_: ConnectException) {
            EndpointProbe(base, false, "tilkobling nektet")
        } catch (_: NoRouteToHostException) {
            EndpointProbe(base, false, "ingen rute")
        } catch (_: UnknownHostException) {
            EndpointProbe(base, false, "ukjent adresse")
        } catch (e: Exception) {
            EndpointProbe(base, false, "${e.javaClass.simpleName}: ${e.message ?: "ukjent feil"}")
        } finally {
            // Runs on every path, and runCatching keeps a failing disconnect from replacing the
            // returned probe.
            runCatching { conn?.disconnect() }
        }
    }

    /** Pinger alle kandidatene og returnerer resultatet for hver. */
    fun probeAll(pc: PcProfile, timeoutMs: Int = 1800): List<EndpointProbe> =
        candidates(pc).map { probe(it, pc.token, timeoutMs) }

    /** Pinger alle kandidatene: den første som svarte (eller null) og resultatet for hver. */
    fun resolveVerbose(pc: PcProfile, timeoutMs: Int = 1800): Pair<EndpointProbe?, List<EndpointProbe>> =
        probeAll(pc, timeoutMs).let { all -> all.firstOrNull { it.ok } to all }

    /** Returnerer første adressen som faktisk svarer, med hva den er, eller null. */
    fun firstReachable(pc: PcProfile, timeoutMs: Int = 1800): EndpointProbe? {
        // Candidates are tried one at a time in list order, so a dead first address costs its full
        // timeout before the next is tried.
        for (url in candidates(pc)) {
            val result = probe(url, pc.token, timeoutMs)
            Log.d(TAG, "endpoint ${result.host}: ${if (result.ok) "OK" else result.reason}")
            if (result.ok) return result
        }
        return null
    }

    /** "http://100.x.y.z:7777" -> "100.x.y.z:7777", til visning i kortet. */
    fun hostLabel(url: String): String = runCatching {
        val uri = URI(SettingsStore.normalizeBaseUrl(url))
        // URI reports -1 when no port is given, and then the port suffix is left out.
        val port = if (uri.port > 0) ":${uri.port}" else ""
        "${uri.host}$port"
    }.getOrDefault(url)

    /**
     * Legger til [hosts] fra ping-svaret som kandidater med samme port og skjema som
     * [PcProfile.baseUrl]. Returnerer [pc] uendret hvis endepunktene blir de samme.
     */
    fun mergeHosts(pc: PcProfile, hosts: List<String>): PcProfile {
        if (hosts.isEmpty()) return pc
        val port = runCatching { URI(pc.baseUrl).port }.getOrDefault(-1).takeIf { it > 0 } ?: 7777
        val scheme = if (pc.baseUrl.startsWith("https://", ignoreCase = true)) "https" else "http"
        val extra = hosts.mapNotNull { h ->
            val host = h.trim().removePrefix("http://").removePrefix("https://").substringBefore('/').substringBefore(':')
            if (host.isBlank()) null else "$scheme://$host:$port"
        }
        // Existing candidates come first and distinct keeps the first occurrence; the base URL is
        // dropped, which leaves only the extra endpoints.
        val merged = (pc.candidateUrls() + extra)
            .map { SettingsStore.normalizeBaseUrl(it) }
            .filter { it.isNotBlank() }
            .distinct()
            .filter { it != SettingsStore.normalizeBaseUrl(pc.baseUrl) }
        // The comparison is order-sensitive, and returning the same instance lets callers detect
        // that nothing changed.
        if (merged == pc.endpoints.map { SettingsStore.normalizeBaseUrl(it) }.filter { it.isNotBlank() }) return pc
        return pc.copy(endpoints = merged)
    }
}
