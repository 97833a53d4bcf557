/*
 * Wraps the chat bridge's HTTP JSON API and its Server-Sent Events stream in blocking methods and
 * one cold Flow. Nearly every endpoint method builds a query string or a Gson body, sends it
 * through call, and maps the JSON reply with Parsers or inline field reads. call walks urlsToTry,
 * which is rebuilt from the providers on each call, so a changed base URL, candidate list or token
 * takes effect on the next request. execute turns any non-2xx or non-JSON reply into a
 * BridgeException carrying the status code. events reuses the same endpoint list, keeps
 * reconnecting until its collector is cancelled, and reports connection changes and server events
 * alike as Event values.
 */
package com.lormenia.chat.data

import android.util.Base64
import android.util.Log
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * HTTP/SSE client against the chat bridge.
 *
 * Requests and the event stream try the primary URL first, then the extra candidate
 * endpoints in order. When a non-primary endpoint answers, the caller is told which one.
 */
class BridgeClient(
    private val baseUrlProvider: () -> String,
    private val tokenProvider: () -> String?,
    /** Extra endpoints to try when the primary URL is unreachable. */
    private val candidatesProvider: () -> List<String> = { emptyList() },
    /** Called whenever we successfully reach a non-primary endpoint so the caller can switch. */
    private val onEndpointResolved: (String) -> Unit = {},
) {
    // Content type for every JSON body built by call, including the "{}" sent for a POST or PUT
    // without a body.
    private val jsonType = "application/json; charset=utf-8".toMediaType()
    // One shared connection pool across all requests + failover attempts.
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    // Sets no read or call timeout, so a long-lived event stream is not cut off by the base
    // client's 30 s. It is the base that the watchdog client narrows to 45 s, and it keeps the
    // shared pool and the 10 s connect timeout.
    private val streamClient: OkHttpClient = client.newBuilder()
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .callTimeout(0, TimeUnit.MILLISECONDS)
        .build()

    // Tight-ish read timeout for SSE so a half-open connection dies fast.
    private val watchdogStreamClient: OkHttpClient = streamClient.newBuilder()
        .readTimeout(45, TimeUnit.SECONDS)
        .build()

    /** Fallback cwd for answers whose request carries no cwd. */
    var baseCwdFallback: String = ""

    // Probes one explicit base URL with no token and no failover, so an address can be tested
    // before it is adopted; errors from execute surface unchanged.
    fun ping(baseUrl: String): JsonObject {
        val request = Request.Builder().url(join(baseUrl, "/api/ping")).get().build()
        return execute(request)
    }

    // Goes through call, so unlike the overload below it fails over across candidates and may
    // report a switched endpoint.
    fun health(): JsonObject = call("GET", "/api/health")

    // Checks one given base URL with the current token; no other endpoint is tried and
    // onEndpointResolved is not called.
    fun health(baseUrl: String): JsonObject {
        val builder = Request.Builder().url(join(baseUrl, "/api/health"))
        tokenProvider()?.let { builder.header("Authorization", "Bearer $it") }
        return execute(builder.get().build())
    }

    fun resources(): JsonObject = call("GET", "/api/resources")

    // Entries that are not JSON objects are skipped rather than failing the whole list; the same
    // mapNotNull pattern recurs in the list readers below.
    fun projects(): List<Project> =
        arr(call("GET", "/api/projects"), "projects").mapNotNull { it.asObjectOrNull()?.let(Parsers::project) }

    /** Full project registry. */
    fun projectRegistry(): List<Project> =
        arr(call("GET", "/api/projects/registry"), "projects").mapNotNull { it.asObjectOrNull()?.let(Parsers::project) }

    /** Create a project; [root] and [path] are sent only when non-blank. */
    fun createProject(name: String, root: String? = null, path: String? = null): JsonObject =
        call("POST", "/api/projects/create", JsonObject().apply {
            // Blank or null root and path are left out, so the server sees them as absent rather
            // than as empty strings.
            addProperty("name", name)
            if (!root.isNullOrBlank()) addProperty("root", root)
            if (!path.isNullOrBlank()) addProperty("path", path)
        })

    fun renameProject(id: String, name: String) {
        call("POST", "/api/projects/rename", JsonObject().apply {
            addProperty("id", id)
            addProperty("name", name)
        })
    }

    fun hideProject(id: String) {
        call("POST", "/api/projects/hide", JsonObject().apply { addProperty("id", id) })
    }

    fun unhideProject(id: String) {
        call("POST", "/api/projects/unhide", JsonObject().apply { addProperty("id", id) })
    }

    /** Delete a project; [physical] is sent as 1/0. */
    fun deleteProject(id: String, physical: Boolean = false) {
        // The id is URL-encoded and physical is sent as a digit, e.g. id "a b" with physical true
        // gives ?id=a+b&physical=1; the DELETE carries no body.
        call("DELETE", "/api/projects?id=${encode(id)}&physical=${if (physical) 1 else 0}")
    }

    /** Move one session file to another project. */
    fun moveSessionToProject(sessionFile: String, projectId: String): JsonObject =
        call("POST", "/api/projects/move-session", JsonObject().apply {
            addProperty("file", sessionFile)
            addProperty("projectId", projectId)
        })

    fun sessions(
        cwd: String? = null,
        archived: Boolean = false,
        query: String? = null,
        limit: Int? = null,
        offset: Int = 0,
        content: Boolean = false,
    ): List<SessionSummary> {
        // Only non-default filters are sent: cwd "/x y", archived true and limit 20 give
        // /api/sessions?cwd=%2Fx+y&archived=1&limit=20. An offset of 0, a null limit and blank
        // strings add nothing, and with no parameters no question mark is appended.
        val params = mutableListOf<String>()
        if (!cwd.isNullOrBlank()) params += "cwd=" + encode(cwd)
        if (archived) params += "archived=1"
        if (!query.isNullOrBlank()) params += "query=" + encode(query)
        if (limit != null) params += "limit=$limit"
        if (offset > 0) params += "offset=$offset"
        if (content) params += "content=1"
        val root = call("GET", "/api/sessions" + if (params.isEmpty()) "" else "?" + params.joinToString("&"))
        return arr(root, "sessions").mapNotNull { it.asObjectOrNull()?.let(Parsers::session) }
    }

    fun transcript(file: String): Pair<SessionSummary?, List<ChatMessage>> {
        // Session and messages are read independently, so a reply without a session object still
        // yields its messages, paired with a null summary.
        val root = call("GET", "/api/session/messages?file=${encode(file)}")
        val session = obj(root, "session")?.let(Parsers::session)
        val messages = arr(root, "messages").mapNotNull { it.asObjectOrNull()?.let(Parsers::message) }
        return session to messages
    }

    fun openSession(file: String, cwd: String? = null): OpenSessionResult {
        val body = JsonObject().apply {
            addProperty("file", file)
            if (!cwd.isNullOrBlank()) addProperty("cwd", cwd)
        }
        // Opening a session gets 90 s of read time instead of the 45 s default.
        val root = call("POST", "/api/sessions/open", body, 90)
        val state = obj(root, "state")?.let(Parsers::state)
        val messages = arr(root, "messages").mapNotNull { it.asObjectOrNull()?.let(Parsers::message) }
        val session = obj(root, "session")?.let(Parsers::session)
        // state and session come from nested objects, while cwd, readOnly and reason are read from
        // the top level of the reply.
        return OpenSessionResult(
            state = state,
            messages = messages,
            session = session,
            cwd = root.str("cwd"),
            readOnly = root.bool("readOnly"),
            reason = root.str("reason"),
        )
    }

    fun newSession(cwd: String): NewSessionResult {
        val body = JsonObject().apply { addProperty("cwd", cwd) }
        val root = call("POST", "/api/sessions/new", body, 90)
        return NewSessionResult(
            session = obj(root, "session")?.let(Parsers::session),
            state = Parsers.state(obj(root, "state")),
            cwd = root.str("cwd"),
        )
    }

    // The try covers both the request and the field reads; only a BridgeException with status 404
    // is turned into null by the catch below.
    fun activeSession(): ActiveBridgeSession? = try {
        val root = call("GET", "/api/active")
        // A missing or blank sessionFile also means nothing is active and returns null directly.
        // source falls back to "bridge-runtime" when blank.
        val file = root.str("sessionFile").takeIf { it.isNotBlank() } ?: return null
        ActiveBridgeSession(
            sessionFile = file,
            sessionId = root.str("sessionId"),
            cwd = root.str("cwd"),
            streaming = root.bool("streaming"),
            lastUsed = root.long("lastUsed"),
            source = root.str("source").takeIf { it.isNotBlank() } ?: "bridge-runtime",
            instanceId = root.str("instanceId"),
            reportedAt = root.long("reportedAt"),
        )
    } catch (error: BridgeException) {
        // 404 means no active session; every other failure propagates.
        if (error.status == 404) null else throw error
    }

    // Non-object entries are skipped, and each field is copied as read, with none of the key
    // fallbacks used for voice engines below.
    fun networkInterfaces(): List<NetworkInterfaceInfo> =
        arr(call("GET", "/api/network/interfaces"), "interfaces").mapNotNull { element ->
            element.asObjectOrNull()?.let { item ->
                NetworkInterfaceInfo(
                    name = item.str("name"),
                    mac = item.str("mac"),
                    ip = item.str("ip"),
                    type = item.str("type"),
                    wolCapable = item.bool("wolCapable"),
                )
            }
        }

    fun validateFolder(path: String): FolderInfo? {
        val root = call("GET", "/api/folders/validate?path=${encode(path)}")
        // A reply with valid false becomes null instead of an exception, so callers test the
        // result rather than catch. The returned path is the one the server reports, not the
        // argument.
        if (!root.bool("valid")) return null
        return FolderInfo(path = root.str("path"), name = root.str("name"))
    }

    // Non-object entries in dirs are dropped; parent is taken as the server sends it.
    fun folders(path: String): FolderListing {
        val root = call("GET", "/api/folders?path=${encode(path)}")
        return FolderListing(
            path = root.str("path"),
            parent = root.str("parent"),
            dirs = arr(root, "dirs").mapNotNull { element ->
                element.asObjectOrNull()?.let { FolderInfo(path = it.str("path"), name = it.str("name")) }
            },
        )
    }

    fun renameSession(file: String, name: String) {
        call("POST", "/api/sessions/name", JsonObject().apply {
            addProperty("file", file); addProperty("name", name)
        })
    }

    fun archiveSession(file: String, archived: Boolean) {
        call("POST", "/api/sessions/archive", JsonObject().apply {
            addProperty("file", file); addProperty("archived", archived)
        })
    }

    fun trash(): List<TrashItem> =
        arr(call("GET", "/api/trash"), "items").mapNotNull { it.asObjectOrNull()?.let(Parsers::trashItem) }

    fun restoreTrash(file: String): String =
        call("POST", "/api/trash/restore", JsonObject().apply { addProperty("file", file) }).str("file")

    fun deleteTrash(id: String) {
        call("DELETE", "/api/trash?id=${encode(id)}")
    }

    fun deleteSession(file: String) {
        call("DELETE", "/api/session?file=${encode(file)}")
    }
    // Parses the reply's state object; stateRaw below fetches the same path but returns the
    // unparsed object, or null when it is absent.
    fun state(cwd: String): ChatState {
        val root = call("GET", "/api/state?cwd=${encode(cwd)}")
        return Parsers.state(obj(root, "state"))
    }

    /** Rå `state`-objekt. */
    fun stateRaw(cwd: String): JsonObject? =
        obj(call("GET", "/api/state?cwd=${encode(cwd)}"), "state")

    fun models(cwd: String): List<ModelInfo> {
        val root = call("GET", "/api/models?cwd=${encode(cwd)}")
        return arr(root, "models").mapNotNull { it.asObjectOrNull()?.let(Parsers::model) }
    }

    // The model is identified to the bridge by provider and id; the reply's model object is parsed
    // when present, and null is returned otherwise.
    fun setModel(cwd: String, model: ModelInfo): ModelInfo? {
        val body = JsonObject().apply {
            addProperty("cwd", cwd)
            addProperty("provider", model.provider)
            addProperty("modelId", model.id)
        }
        val root = call("POST", "/api/model", body, 90)
        return obj(root, "model")?.let(Parsers::model)
    }

    // file and streamingBehavior are omitted when blank or null; the call allows 90 s for the
    // reply.
    fun prompt(cwd: String, file: String?, text: String, images: List<String> = emptyList(), streamingBehavior: String? = null) {
        val body = JsonObject().apply {
            addProperty("cwd", cwd)
            if (!file.isNullOrBlank()) addProperty("file", file)
            addProperty("text", text)
            if (images.isNotEmpty()) {
                add("images", JsonArray().apply {
                    images.forEach { image ->
                        val media = image.substringAfter("data:", "image/jpeg").substringBefore(';')
                        val data = image.substringAfter("base64,", image)
                        add(JsonObject().apply {
                            addProperty("type", "image")
                            addProperty("mimeType", media)
                            addProperty("data", data)
                        })
                    }
                })
            }
            if (streamingBehavior != null) addProperty("streamingBehavior", streamingBehavior)
        }
        call("POST", "/api/prompt", body, 90)
    }

    /** Last opp filer. Body: files = [{name,data(base64)}]. */
    fun uploadFiles(cwd: String, files: List<Triple<String, String, String>>): List<String> {
        // Each triple supplies its first component as name and its third as base64 data. The
        // reply's files entries are reduced to their relative paths, and non-object entries are
        // skipped.
        val body = JsonObject().apply {
            addProperty("cwd", cwd)
            add("files", JsonArray().apply {
                files.forEach { (name, _, data) ->
                    add(JsonObject().apply { addProperty("name", name); addProperty("data", data) })
                }
            })
        }
        // Uploads get 120 s of read time because the whole payload travels in one JSON body.
        val root = call("POST", "/api/upload", body, 120)
        return arr(root, "files").mapNotNull { it.asObjectOrNull()?.str("relative") }
    }

    /** Avbryt pågående generering. */
    fun abort(cwd: String) {
        call("POST", "/api/abort", JsonObject().apply { addProperty("cwd", cwd) })
    }

    /** Lavnivå-kall mot en vilkårlig bridge-sti. */
    fun callJson(method: String, pathParam: String, body: JsonObject? = null, timeoutSeconds: Long = 60): JsonObject =
        call(method, pathParam, body, timeoutSeconds)

    /** Sett godkjenningsmodus. */
    fun setApprovalMode(mode: String) {
        call("POST", "/api/approval", JsonObject().apply { addProperty("mode", mode) })
    }

    /** Velg stemme/motor på maskinen. */
    fun selectVoiceEngine(kind: String, engineId: String, voice: String? = null) {
        call("POST", "/api/voice/select", JsonObject().apply {
            addProperty("kind", kind)
            addProperty("engineId", engineId)
            if (!voice.isNullOrBlank()) addProperty("voice", voice)
        })
    }

    /** Be maskinen (bridgen) installere en stemmemotor. */
    fun installVoiceEngine(kind: String, engineId: String) {
        // The engine id is sent under "engine" here but under "engineId" in selectVoiceEngine, and
        // this call waits only 15 s for its reply.
        call("POST", "/api/voice/install", JsonObject().apply {
            addProperty("kind", kind); addProperty("engine", engineId)
        }, 15)
    }

    /** Be om regenerering fra valgt melding. */
    fun regenerate(cwd: String, file: String?, entryId: String, text: String) {
        val body = JsonObject().apply {
            addProperty("cwd", cwd)
            if (!file.isNullOrBlank()) addProperty("file", file)
            addProperty("entryId", entryId); addProperty("text", text)
        }
        // Regeneration gets 120 s of read time, like uploads, and omits file when blank.
        call("POST", "/api/regenerate", body, 120)
    }

    /** Send svar på spørringen. Enkle svar via value/confirmed/cancelled; flervalg via answers. */
    fun answer(
        request: UiRequest,
        value: String? = null,
        confirmed: Boolean? = null,
        cancelled: Boolean = false,
        answers: List<Pair<String, List<String>>>? = null,
    ) {
        val body = JsonObject().apply {
            // A blank cwd on the request falls back to baseCwdFallback, so that property has to be
            // set before such requests are answered.
            addProperty("cwd", request.cwd.ifBlank { baseCwdFallback })
            addProperty("id", request.id)
            // Exactly one answer form is sent, in this order: cancelled wins over answers, answers
            // over confirmed, and a plain value comes last, with null sent as an empty string.
            // E.g. confirmed true together with a value sends only confirmed.
            when {
                cancelled -> addProperty("cancelled", true)
                answers != null -> add("answers", JsonArray().apply {
                    answers.forEach { (q, opts) ->
                        add(JsonObject().apply {
                            addProperty("id", q)
                            // Each pair maps a question id to its chosen options, e.g. ("q1",
                            // ["A", "B"]) becomes {id: q1, selectedOptions: [A, B]}.
                            add("selectedOptions", JsonArray().apply { opts.forEach { add(it) } })
                        })
                    }
                })
                confirmed != null -> addProperty("confirmed", confirmed)
                else -> addProperty("value", value ?: "")
            }
        }
        call("POST", "/api/answer", body)
    }

    fun bash(cwd: String, command: String): JsonObject {
        val body = JsonObject().apply { addProperty("cwd", cwd); addProperty("command", command) }
        // Shell commands get 180 s; a reply without a result object yields an empty JsonObject
        // rather than null.
        return obj(call("POST", "/api/bash", body, 180), "result") ?: JsonObject()
    }

    fun diagnostics(): JsonObject = call("GET", "/api/diagnostics")

    /** Les status for stemmemotorene (GET /api/voice/engines). */
    fun voiceEngines(): JsonObject = call("GET", "/api/voice/engines", null, 90)

    /** Les stemmemotorer og stemmer fra /api/voice/engines. */
    fun voiceEngineList(): VoiceEngineList {
        // The reply holds text-to-speech engines under engines, speech-to-text under stt.engines
        // and the current choice under active. Missing sections become empty objects, so the later
        // lookups simply find nothing.
        val root = call("GET", "/api/voice/engines", null, 90)
        val ttsRoot = obj(root, "engines") ?: JsonObject()
        val sttRoot = obj(root, "stt") ?: JsonObject()
        val active = obj(root, "active") ?: JsonObject()
        // Insertion-ordered maps keep the server's engine order in the returned lists.
        val installed = linkedMapOf<String, VoiceEngine>()
        for ((key, value) in ttsRoot.entrySet()) {
            val engine = value.asObjectOrNull() ?: continue
            // Voices arrive as an object whose keys are ignored. Each value must carry its own id,
            // and the name falls back to that id when blank.
            val voices = obj(engine, "voices")?.entrySet()?.mapNotNull { (_, entryValue) ->
                entryValue.asObjectOrNull()?.let {
                    VoiceEntry(
                        id = it.str("id"),
                        name = it.str("name").ifBlank { it.str("id") }
                    )
                }
            }.orEmpty()
            // id and name fall back to the map key when blank, e.g. key "k1" with neither field
            // set gives id "k1" and name "k1".
            installed[key] = VoiceEngine(
                id = engine.str("id").ifBlank { key },
                name = engine.str("name").ifBlank { key },
                lang = engine.str("lang"),
                type = engine.str("type"),
                hardware = engine.str("hardware"),
                description = engine.str("description"),
                downloadMB = engine.int("downloadMB"),
                installed = engine.bool("installed"),
                verified = engine.bool("verified"),
                bytes = engine.long("bytes"),
                voices = voices,
                voice = engine.str("voice"),
            )
        }
        val available = linkedMapOf<String, VoiceEngine>()
        val engineHealth = obj(sttRoot, "engines") ?: JsonObject()
        for ((key, value) in engineHealth.entrySet()) {
            val engine = value.asObjectOrNull() ?: continue
            // Speech-to-text engines are built the same way but get no voices and no selected
            // voice.
            available[key] = VoiceEngine(
                id = engine.str("id").ifBlank { key },
                name = engine.str("name").ifBlank { key },
                lang = engine.str("lang"),
                type = engine.str("type"),
                hardware = engine.str("hardware"),
                description = engine.str("description"),
                downloadMB = engine.int("downloadMB"),
                installed = engine.bool("installed"),
                verified = engine.bool("verified"),
                bytes = engine.long("bytes")
            )
        }
        // Settings are flattened to strings. A primitive such as 1.5 becomes "1.5"; objects,
        // arrays and JSON null keep their JSON text, so [1,2] stays "[1,2]" and null becomes
        // "null".
        val settings = obj(active, "settings")?.entrySet()?.associate { (key, value) ->
            key to when {
                value.isJsonPrimitive -> value.asString
                value.isJsonObject -> value.toString()
                value.isJsonArray -> value.toString()
                else -> value.toString()
            }
        }.orEmpty()
        return VoiceEngineList(
            sttEngine = sttRoot.str("engine"),
            ttsEngine = active.str("engine"),
            ttsVoice = active.str("voice"),
            sttEngines = available.values.toList(),
            ttsEngines = installed.values.toList(),
            installed = root.bool("installed"),
            python = root.bool("python"),
            profile = active.str("profile"),
            settings = settings
        )
    }

    /** Transkriber WAV-lyd via /api/voice/transcribe. */
    fun voiceTranscribe(wav: ByteArray, timeoutSeconds: Long = 240): VoiceTranscription {
        val body = JsonObject().apply {
            // NO_WRAP keeps the base64 on one line, so the JSON string has no embedded newlines.
            addProperty("audio", Base64.encodeToString(wav, Base64.NO_WRAP))
        }
        val root = call("POST", "/api/voice/transcribe", body, timeoutSeconds)
        // Only an explicit ok false counts as failure; a reply without ok passes through, and a
        // missing duration reads as 0.0.
        if (root.get("ok")?.asBoolean == false) {
            throw BridgeException(root.str("error").ifBlank { "Transkriberingen feilet" })
        }
        return VoiceTranscription(root.str("text"), root.str("engine"), root.get("duration")?.asDouble ?: 0.0)
    }

    /** Syntetiser tale for teksten via /api/voice/speak. */
    fun voiceSpeak(text: String, timeoutSeconds: Long = 180): VoiceClip {
        val body = JsonObject().apply { addProperty("text", text) }
        val root = call("POST", "/api/voice/speak", body, timeoutSeconds)
        // A blank audioUrl is the failure signal: the server's error text, or a fixed message, is
        // thrown instead of returning a clip.
        val url = root.str("audioUrl").ifBlank {
            throw BridgeException(root.str("error").ifBlank { "Talesyntesen feilet" })
        }
        return VoiceClip(root.str("audioId"), url, root.get("duration")?.asDouble ?: 0.0, root.str("engine"))
    }

    fun voiceAudio(urlOrPath: String): ByteArray {
        val url = if (urlOrPath.startsWith("http://") || urlOrPath.startsWith("https://")) urlOrPath else join(baseUrlProvider(), urlOrPath)
        val builder = Request.Builder().url(url)
        tokenProvider()?.let { builder.header("Authorization", "Bearer $it") }
        return executeBytes(builder.get().build())
    }

    /**
     * Server-Sent Events stream ("/api/events").
     * Tries the candidate endpoints in order and reconnects with backoff.
     */
    fun events(cwd: String?): Flow<Event> = flow {
        // The blocking execute and readUtf8Line calls run on Dispatchers.IO through the flowOn at
        // the end. failures counts rounds since the last successful connect and drives the
        // backoff.
        var failures = 0
        // Each pass is one round: try endpoints until one connects or all fail, emit one status
        // event, then wait.
        while (currentCoroutineContext().isActive) {
            var connected = false
            var lastError: Exception? = null

            // The endpoint list and the token are read again each round, so changes apply on the
            // next reconnect.
            for ((index, base) in urlsToTry().withIndex()) {
                try {
                    val url = join(base, "/api/events") + if (!cwd.isNullOrBlank()) "?cwd=" + encode(cwd) else ""
                    val builder = Request.Builder().url(url).header("Accept", "text/event-stream")
                    tokenProvider()?.let { builder.header("Authorization", "Bearer $it") }
                    val request = builder.build()
                    // The 45 s watchdog read timeout makes a stream that stays silent that long
                    // fail with an exception and be retried, so a live stream must carry some
                    // traffic at least that often.
                    watchdogStreamClient.newCall(request).execute().use { response ->
                        if (!response.isSuccessful) {
                            throw BridgeException("Sanntidsstrøm avvist (HTTP ${response.code})", response.code)
                        }
                        // A non-primary endpoint answered — tell the caller which one.
                        if (index > 0) onEndpointResolved(base)
                        // Resetting here means a later drop reconnects quickly and a later outage
                        // starts its backoff from the bottom.
                        connected = true
                        failures = 0
                        // connected is emitted before any server event, so collectors can mark the
                        // link as up first.
                        emit(Event.of("connected"))
                        val source = response.body?.source()
                        if (source != null) {
                            val data = StringBuilder()
                            while (currentCoroutineContext().isActive) {
                                // readUtf8Line returns null at end of stream, which ends reading;
                                // data buffered without a closing blank line is dropped.
                                val line = source.readUtf8Line() ?: break
                                when {
                                    // A blank line ends one SSE event. Data lines are trimmed and
                                    // concatenated with no newline between them, then handed to
                                    // parseEvent; event:, id: and comment lines are ignored.
                                    line.isEmpty() -> {
                                        if (data.isNotEmpty()) {
                                            parseEvent(data.toString())?.let { emit(it) }
                                            data.clear()
                                        }
                                    }
                                    line.startsWith("data:") -> data.append(line.removePrefix("data:").trim())
                                }
                            }
                        }
                    }
                    // Stream ended; the outer loop reconnects after the delay below.
                    break
                } catch (cancelled: CancellationException) {
                    throw cancelled // cancellation must propagate
                } catch (rejected: BridgeException) {
                    lastError = rejected // a rejected stream surfaces instead of failing over
                    break
                } catch (error: Exception) {
                    // Any other exception, including a read timeout after connecting, moves on to
                    // the next endpoint in the same round. connected stays true if an earlier
                    // endpoint had connected.
                    lastError = error
                    // Log the cause and try the next endpoint.
                    Log.d("", "events feilet mot $base: ${error.javaClass.simpleName}: ${error.message}")
                }
            }

            // A cancelled collector ends the flow here without a final status event.
            if (!currentCoroutineContext().isActive) break
            // One status event follows each round: disconnected if any endpoint connected,
            // otherwise connection_error with the last error's message and its HTTP status, or 0
            // when it was not a BridgeException.
            if (connected) {
                emit(Event.of("disconnected"))
            } else {
                // Surface the actual error so the UI/logs can show a real diagnostic.
                emit(Event("connection_error", JsonObject().apply {
                    addProperty("error", lastError?.message ?: "Ukjent tilkoblingsfeil")
                    addProperty("status", (lastError as? BridgeException)?.status ?: 0)
                }))
            }
            // Worked backoff: after a drop, failures is 1 and the wait is 1.2 s. While nothing
            // connects, the wait is 800 ms shifted by min(failures, 4), giving 1.6, 3.2 and 6.4 s,
            // then 12.8 s for every later round.
            failures++
            // Quick reconnect after a drop; backoff while no endpoint connects.
            val delayMs = if (connected) 1_200L else minOf(15_000L, 800L * (1L shl minOf(failures, 4)))
            delay(delayMs)
        }
    }.flowOn(Dispatchers.IO)

    // Only a JSON object with a non-empty type becomes an Event, and the whole object, type
    // included, is its payload. Malformed data or a missing type gives null, and the event is
    // skipped.
    private fun parseEvent(raw: String): Event? = try {
        val root = JsonParser.parseString(raw).asJsonObject
        val type = root.str("type")
        if (type.isNotEmpty()) Event(type, root) else null
    } catch (_: Exception) {
        null
    }

    // Default read time is 45 s; callers pass longer values for slow operations.
    private fun call(method: String, path: String, body: JsonObject? = null, timeoutSeconds: Long = 45): JsonObject {
        var lastError: Exception? = null
        // Each endpoint gets a freshly built request, because a Request is bound to one URL; the
        // token is read again for each attempt.
        urlsToTry().forEachIndexed { index, base ->
            val builder = Request.Builder().url(join(base, path))
            tokenProvider()?.let { builder.header("Authorization", "Bearer $it") }
            val requestBody = body?.toString()?.toRequestBody(jsonType)
            // POST and PUT without a body send "{}" so the server always receives JSON. An unknown
            // method throws before any network I/O and is not caught below.
            when (method.uppercase()) {
                "GET" -> builder.get()
                "POST" -> builder.post(requestBody ?: "{}".toRequestBody(jsonType))
                "PUT" -> builder.put(requestBody ?: "{}".toRequestBody(jsonType))
                "DELETE" -> builder.delete()
                else -> error("Ukjent HTTP-metode $method")
            }
            try {
                // The first endpoint that answers ends the call; the return inside forEachIndexed
                // exits call itself.
                return execute(builder.build(), timeoutSeconds).also {
                    // A non-primary endpoint answered — tell the caller which URL worked.
                    if (index > 0) onEndpointResolved(base)
                }
            } catch (error: IOException) {
                // Only an IOException moves on to the next endpoint; any other exception from
                // execute leaves call at once.
                lastError = error
                // Log the cause and try the next endpoint.
                Log.d("", "bridge $path feilet mot $base: ${error.javaClass.simpleName}: ${error.message}")
            }
        }
        // When every endpoint has failed, the last IOException is rethrown; the BridgeException is
        // thrown only when urlsToTry is empty.
        throw lastError ?: BridgeException("Ingen adresse å koble til")
    }

    private fun urlsToTry(): List<String> =
        (listOf(baseUrlProvider()) + candidatesProvider())
            .map { it.trimEnd('/') }
            .filter { it.isNotBlank() }
            .distinct()

    private fun execute(request: Request, timeoutSeconds: Long = 45): JsonObject {
        // A positive timeout gets a derived client that shares the pool but has its own read
        // timeout; zero or less keeps the base client's 30 s.
        val requestClient = if (timeoutSeconds > 0)
            client.newBuilder().readTimeout(timeoutSeconds, TimeUnit.SECONDS).build()
        else client
        requestClient.newCall(request).execute().use { response ->
            val raw = response.body?.string().orEmpty()
            // A blank body counts as an empty object. A body that is not a JSON object throws even
            // on a 2xx status, carrying the response code.
            val json = try {
                if (raw.isBlank()) JsonObject() else JsonParser.parseString(raw).asJsonObject
            } catch (_: Exception) {
                throw BridgeException("Uventet svar fra bridge (HTTP ${response.code})", response.code)
            }
            // For error statuses the server's error field is preferred, e.g. a 403 with no error
            // text becomes "HTTP 403".
            if (!response.isSuccessful) {
                throw BridgeException(json.str("error").ifBlank { "HTTP ${response.code}" }, response.code)
            }
            return json
        }
    }

    private fun executeBytes(request: Request, timeoutSeconds: Long = 120): ByteArray {
        // Fetches binary content with 120 s of read time by default; success returns the raw
        // bytes, or an empty array when there is no body.
        val lengthClient = client.newBuilder().readTimeout(timeoutSeconds, TimeUnit.SECONDS).build()
        lengthClient.newCall(request).execute().use { response ->
            if (response.isSuccessful) return response.body?.bytes() ?: ByteArray(0)
            val raw = response.body?.string().orEmpty()
            // An error body that is not a JSON object gives an empty message, so the HTTP status
            // text is used instead.
            val message = try { JsonParser.parseString(raw).asJsonObject.str("error") } catch (_: Exception) { "" }
            throw BridgeException(message.ifBlank { "HTTP ${response.code}" }, response.code)
        }
    }

    // Only the base is trimmed and the path is appended as is, so every caller passes a path with
    // a leading slash.
    private fun join(base: String, path: String): String = base.trimEnd('/') + path

    // Form-style encoding, so spaces become "+" rather than "%20".
    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")
}
