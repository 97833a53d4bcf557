/*
 * Keeps one remote terminal per tab. It finds a reachable endpoint for a PC profile, then either
 * resumes a known bridge session over WebSocket or creates a new one by HTTP POST and opens the
 * socket. Incoming socket text is wrapped in JSON envelopes and handed to onOutput. A per-tab
 * generation counter, bumped by connect and disconnect, lets every coroutine and listener callback
 * check that it still belongs to the latest request and drop out otherwise. Shared per-tab maps
 * hold the live socket, the running job, the profile and the last session id. When an opened
 * socket closes or fails, scheduleReconnect tries the stored id first and then falls back to the
 * retry loop.
 */
package com.lormenia.chat.ui.screens

import android.util.Log
import com.google.gson.JsonParser
import com.lormenia.chat.data.EndpointResolver
import com.lormenia.chat.data.PcProfile
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Bridge PTY-sesjon pr fane. Serveren oppretter PTY-en; appen er kun klient.
 *
 * En avbrutt WebSocket kobles til på nytt, og en eksisterende bridge-sesjon kan gjenopptas via id.
 */
class TerminalSessionManager(
    private val scope: CoroutineScope,
    private val onOutput: (tabId: String, envelopeJson: String) -> Unit,
    private val onStatus: (tabId: String, connected: Boolean, reachable: Boolean?, detail: String, endpoint: String) -> Unit,
    /**
     * Kalles når en ny sesjon er opprettet med [sessionId].
     */
    private val onSession: (tabId: String, sessionId: String) -> Unit
) {
    // Uendelig readTimeout: idle terminaler er normale.
    private val client = OkHttpClient.Builder()
        .pingInterval(20, TimeUnit.SECONDS)
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .build()
    // Egen read-timeout for HTTP-kall (create).
    private val httpClient = client.newBuilder()
        .readTimeout(25, TimeUnit.SECONDS)
        .build()

    /**
     * Holds only sockets that reached onOpen under the current generation; isConnected, sendInput
     * and sendResize all depend on this entry being present.
     */
    private val sockets = ConcurrentHashMap<String, WebSocket>()
    private val jobs = ConcurrentHashMap<String, Job>()
    private val pcs = ConcurrentHashMap<String, PcProfile>()
    /**
     * Each coroutine and listener captures the generation when it starts and compares it through
     * isCurrent, so work started by a superseded connect, or running after a disconnect, stops or
     * is ignored.
     */
    private val generations = ConcurrentHashMap<String, Int>()
    /**
     * Last session id per tab, set before the socket opens; onClosed removes it, while onFailure
     * keeps it so the reconnect can resume that id.
     */
    private val sessionIds = ConcurrentHashMap<String, String>()

    private fun nextGeneration(tabId: String): Int {
        // merge stores 1 for a tab it has not seen and otherwise adds 1, so successive calls give
        // 1, 2, 3 and the result is never null.
        return generations.merge(tabId, 1) { a, b -> a + b }!!
    }

    private fun isCurrent(tabId: String, generation: Int): Boolean = generations[tabId] == generation

    /**
     * True from onOpen until a close, failure or disconnect removes the socket, not merely while a
     * connect job is running.
     */
    fun isConnected(tabId: String): Boolean = sockets[tabId] != null

    /**
     * Koble til. Hvis [sessionId] er satt, forsøkes eksisterende bridge-sesjon gjenopptatt før en
     * ny opprettes.
     */
    fun connect(tabId: String, pc: PcProfile, sessionId: String? = null) {
        // The generation is bumped before the old job and socket are torn down, so late callbacks
        // from the old socket already see themselves as outdated.
        val generation = nextGeneration(tabId)
        jobs.remove(tabId)?.cancel()
        sockets.remove(tabId)?.close(1000, "kobler på nytt")
        pcs[tabId] = pc
        Log.d(TAG, "terminal: connect fane=$tabId økt=${sessionId ?: "ny"} gen=$generation")
        // When an id is given, a resume is tried first; a false result falls through to creating a
        // new session via the retry loop.
        jobs[tabId] = scope.launch {
            try {
                if (!sessionId.isNullOrBlank()) {
                    val attached = attach(tabId, pc, sessionId, generation)
                    if (attached) return@launch // gjenopptatt, ferdig
                    // fall gjennom til å opprette en ny
                }
                retryLoop(tabId, pc, generation)
            } catch (ce: CancellationException) {
                Log.d(TAG, "terminal: jobb for fane=$tabId kansellert")
                // Rethrown so the coroutine ends as cancelled rather than reporting an error
                // status for a deliberate replacement.
                throw ce
            } catch (e: Exception) {
                Log.d(TAG, "terminal: jobb for fane=$tabId feilet: ${e.javaClass.simpleName}: ${e.message}")
                onStatus(tabId, false, false, "Feil: ${e.javaClass.simpleName}: ${e.message}", "")
            }
        }
    }

    /** Forsøk å gjenoppta en eksisterende bridge-sesjon. Returnerer true ved suksess. */
    private suspend fun attach(tabId: String, pc: PcProfile, sessionId: String, generation: Int): Boolean {
        Log.d(TAG, "terminal: attach starter fane=$tabId økt=$sessionId gen=$generation")
        val ep = withContext(Dispatchers.IO) { EndpointResolver.firstReachable(pc) }
        Log.d(TAG, "terminal: attach adresse=${ep?.url ?: "ingen"}")
        // Returning false here hands control back to the caller, whose retry loop itself exits at
        // once if the generation is stale.
        if (ep == null || !isCurrent(tabId, generation)) {
            return false
        }
        onStatus(tabId, false, true, "Gjenopptar terminaløkt på ${EndpointResolver.hostLabel(ep.url)}…", ep.url)
        val wsUrl = wsUrlFor(ep.url, sessionId)
        // Stored before opening so that a failure after a successful open can resume this same id.
        sessionIds[tabId] = sessionId
        Log.d(TAG, "terminal: gjenopptar $sessionId via ${EndpointResolver.hostLabel(ep.url)}")
        val opened = openSocket(tabId, wsUrl, generation)
        return if (opened.ok) {
            Log.d(TAG, "terminal: gjenopptok $sessionId (buffer replay)")
            onStatus(tabId, true, true, "Tilkoblet", ep.url)
            true
        } else {
            Log.d(TAG, "terminal: kunne ikke gjenoppta $sessionId: ${opened.error}")
            false
        }
    }

    fun disconnect(tabId: String) {
        Log.d(TAG, "terminal: disconnect fane=$tabId")
        // The bump alone stops any pending retry loop, reconnect delay or listener callback at its
        // next isCurrent check.
        nextGeneration(tabId)
        jobs.remove(tabId)?.cancel()
        pcs.remove(tabId)
        sockets.remove(tabId)?.close(1000, "frakoblet")
        onStatus(tabId, false, false, "Frakoblet", "")
    }

    fun sendInput(tabId: String, text: String) {
        // Input typed while no socket is live is dropped without notice.
        val socket = sockets[tabId] ?: return
        socket.send("{\"type\":\"input\",\"data\":${quoteJson(text)}}")
    }

    fun sendResize(tabId: String, cols: Int, rows: Int) {
        val socket = sockets[tabId] ?: return
        // Non-positive sizes are never sent, for example while a view has not been measured yet.
        if (cols > 0 && rows > 0) {
            socket.send("{\"type\":\"resize\",\"cols\":$cols,\"rows\":$rows}")
        }
    }

    /**
     * Prøver på nytt med økende ventetid (maks 30 s) til tilkoblingen lykkes, jobben avbrytes
     * eller generasjonen er utdatert.
     */
    private suspend fun retryLoop(tabId: String, pc: PcProfile, generation: Int) {
        var attempt = 0
        while (coroutineContext.isActive && isCurrent(tabId, generation)) {
            val ok = try { tryConnect(tabId, pc, generation) } catch (e: CancellationException) { throw e } catch (e: Exception) {
                onStatus(tabId, false, false, "Feil: ${e.javaClass.simpleName}: ${e.message}", "")
                false
            }
            if (ok || !isCurrent(tabId, generation)) break
            // Backoff doubles from 1 s: attempt 0 waits 1000 ms, 1 waits 2000 ms, 4 waits 16000
            // ms, and 5 or more give 32000 ms, which is capped to 30000. Capping the shift at 5
            // keeps the value from growing without bound.
            val delayMs = (1000L shl attempt.coerceAtMost(5)).coerceAtMost(30_000)
            // Shows attempt + 2 because the attempt that just failed was number attempt + 1.
            onStatus(tabId, false, false, "Prøver igjen om ${delayMs / 1000}s (forsøk ${attempt + 2})…", "")
            attempt++
            delay(delayMs)
        }
    }

    private suspend fun tryConnect(tabId: String, pc: PcProfile, generation: Int): Boolean {
        onStatus(tabId, false, false, "Finner adresse til ${pc.name}…", "")
        val endpoint = withContext(Dispatchers.IO) { EndpointResolver.firstReachable(pc) }
        if (!isCurrent(tabId, generation)) return false
        if (endpoint == null) {
            // Only when nothing answered are all addresses probed, with a 1200 limit, to build a
            // per-host report for the status text.
            val all = withContext(Dispatchers.IO) { EndpointResolver.probeAll(pc, 1200) }
            val detail = all.joinToString(" · ") { "${EndpointResolver.hostLabel(it.url)}: ${if (it.ok) "OK" else it.reason}" }
            onStatus(tabId, false, false, "Ingen adresse svarte ($detail). Sjekk at PC-en er på og at brannmuren tillater TCP 7777.", "")
            return false
        }
        onStatus(tabId, false, false, "Oppretter terminal på ${EndpointResolver.hostLabel(endpoint.url)}…", endpoint.url)
        val created = withContext(Dispatchers.IO) { createSession(endpoint.url, pc.token) }
        if (created.error != null) {
            onStatus(tabId, false, false, created.error, endpoint.url)
            return false
        }
        onStatus(tabId, false, true, "PTY klar på ${EndpointResolver.hostLabel(endpoint.url)}, kobler WebSocket…", endpoint.url)
        // The new id is passed on before the socket opens, so it is known even if the WebSocket
        // then fails.
        onSession(tabId, created.id)
        sessionIds[tabId] = created.id
        val wsUrl = wsUrlFor(endpoint.url, created.id)
        val opened = openSocket(tabId, wsUrl, generation)
        return if (opened.ok) {
            onStatus(tabId, true, true, "Tilkoblet", endpoint.url)
            true
        } else {
            onStatus(tabId, false, true, "WebSocket feilet mot ${EndpointResolver.hostLabel(endpoint.url)}: ${opened.error}", endpoint.url)
            false
        }
    }

    /**
     * Holds an id on success and an error otherwise; callers check error first and use id only
     * when it is null.
     */
    private data class CreateResult(val id: String = "", val error: String? = null)

    private fun createSession(baseUrl: String, token: String): CreateResult {
        return try {
            // A new session always starts with an empty cwd at 80x24; the real size follows later
            // through sendResize.
            val body = "{\"cwd\":\"\",\"cols\":80,\"rows\":24}".toRequestBody("application/json".toMediaType())
            val builder = Request.Builder().url("$baseUrl/api/terminal/create").post(body)
            if (token.isNotBlank()) builder.header("Authorization", "Bearer $token")
            // execute blocks the calling thread, which is why tryConnect calls this inside
            // Dispatchers.IO; use closes the response.
            httpClient.newCall(builder.build()).execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    return CreateResult(error = "Terminal-create avvist (HTTP ${response.code}): ${text.take(180)}")
                }
                // A parse failure, a body that is not an object, or a missing id all produce an
                // empty id, which is turned into an error result on the next line.
                val id = runCatching { JsonParser.parseString(text).asJsonObject.get("id")?.asString.orEmpty() }.getOrNull().orEmpty()
                if (id.isBlank()) CreateResult(error = "Bridge svarte uten terminal-id: ${text.take(180)}") else CreateResult(id = id)
            }
        } catch (e: Exception) {
            CreateResult(error = "Terminal-create feilet: ${e.javaClass.simpleName}: ${e.message}")
        }
    }

    private data class OpenResult(val ok: Boolean, val error: String = "")

    /**
     * Suspends until the first of onOpen, onClosed or onFailure arrives. The resumed flag lets the
     * continuation be resumed only once; closes or failures after a successful open go to
     * scheduleReconnect instead.
     */
    private suspend fun openSocket(tabId: String, wsUrl: String, generation: Int): OpenResult = suspendCancellableCoroutine { cont ->
        var resumed = false
        val request = Request.Builder().url(wsUrl).build()
        val socket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                // A socket that opens after its generation was superseded is closed without ever
                // entering sockets.
                if (!isCurrent(tabId, generation)) { webSocket.close(1000, "utdatert"); return }
                sockets[tabId] = webSocket
                if (!resumed) { resumed = true; onStatus(tabId, true, true, "Tilkoblet", ""); cont.resume(OpenResult(true)) }
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                if (!isCurrent(tabId, generation)) return
                onOutput(tabId, "{\"type\":\"data\",\"data\":${quoteJson(text)}}")
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Answering the server's close frame completes the close handshake so that
                // onClosed is delivered.
                webSocket.close(1000, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                val message = "kode $code${if (reason.isNotBlank()) ": $reason" else ""}"
                if (!isCurrent(tabId, generation)) {
                    Log.d(TAG, "terminal: ignorerer onClosed fra utdatert socket ($message)")
                    return
                }
                sockets.remove(tabId)
                // A close from the server ends its session (the shell exited, or the id is
                // unknown), so the reconnect creates a new one; only a failure resumes the id.
                sessionIds.remove(tabId)
                onOutput(tabId, "{\"type\":\"closed\",\"reason\":${quoteJson(message)},\"code\":$code}")
                onStatus(tabId, false, true, "WebSocket lukket ($message)", "")
                // Before an open, the failure is returned to attach or tryConnect, which decide
                // what to do next. After an open, a session that had been working dropped, so a
                // reconnect is scheduled.
                if (!resumed) { resumed = true; cont.resume(OpenResult(false, "lukket ($message)")) } else scheduleReconnect(tabId, generation)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                // A response exists when the server answered the upgrade request with HTTP, for
                // example by rejecting it, so its status code is put in front of the message.
                val code = if (response != null) "HTTP ${response.code}, " else ""
                val message = "${code}${t.message ?: t.javaClass.simpleName}"
                if (!isCurrent(tabId, generation)) {
                    Log.d(TAG, "terminal: ignorerer onFailure fra utdatert socket ($message)")
                    return
                }
                sockets.remove(tabId)
                onOutput(tabId, "{\"type\":\"failure\",\"error\":${quoteJson(message)}}")
                onStatus(tabId, false, true, "WebSocket-feil: $message", "")
                if (!resumed) { resumed = true; cont.resume(OpenResult(false, message)) } else scheduleReconnect(tabId, generation)
            }
        })
        /**
         * Cancelling the waiting coroutine, through connect, disconnect or a replaced job, also
         * cancels the socket still being opened.
         */
        cont.invokeOnCancellation { socket.cancel() }
    }

    /** Etter at en oppkoblet sesjon brytes: ny tilkobling etter kort pause. */
    private fun scheduleReconnect(tabId: String, generation: Int) {
        if (!isCurrent(tabId, generation)) return
        // A tab removed by disconnect has no profile, so no reconnect starts for it.
        val pc = pcs[tabId] ?: return
        // Runs on a listener thread, so the previous job for the tab is cancelled here and a fresh
        // coroutine is launched in the shared scope.
        jobs.remove(tabId)?.cancel()
        jobs[tabId] = scope.launch {
            // The 2 s pause keeps a server that closes at once from causing a tight reconnect
            // loop.
            delay(2_000)
            if (!isCurrent(tabId, generation)) return@launch
            val sessionId = sessionIds[tabId]
            if (sessionId != null) {
                val attached = try { attach(tabId, pc, sessionId, generation) } catch (e: CancellationException) { throw e } catch (e: Exception) { false }
                if (attached) return@launch
            }
            // The retry loop is entered only if the generation is still current, because attach
            // also returns false when it finds itself superseded.
            if (isCurrent(tabId, generation)) retryLoop(tabId, pc, generation)
        }
    }

    private companion object { const val TAG = "OmpChat" }
}
