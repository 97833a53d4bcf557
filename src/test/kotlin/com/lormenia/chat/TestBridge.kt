package com.lormenia.chat

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.OutputStream
import java.io.RandomAccessFile
import java.security.MessageDigest
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * A local HTTP server playing the PC bridge for the tests: canned JSON per route, a held-open
 * event stream the test writes to, and a log of every request the app made.
 */
class TestBridge(val token: String = "test-token") : AutoCloseable {
    data class Call(val method: String, val path: String, val query: String, val body: JsonObject, val headers: Map<String, String>, val raw: ByteArray) {
        /** A query parameter, decoded. */
        fun param(name: String): String? = query.split('&').map { it.split('=', limit = 2) }
            .firstOrNull { it[0] == name }?.let { java.net.URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8") }
    }
    class Reply(val code: Int, val bytes: ByteArray, val headers: Map<String, String> = emptyMap())

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val routes = HashMap<String, (Call) -> Reply>()
    private val streams = CopyOnWriteArrayList<OutputStream>()
    private val pending = ConcurrentLinkedQueue<String>()
    val calls = CopyOnWriteArrayList<Call>()
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        json("GET", "/api/ping") { JsonObject().apply { addProperty("version", "test-1"); add("hosts", com.google.gson.JsonArray()) } }
        json("GET", "/api/health") { JsonObject().apply { addProperty("approvalMode", "always-ask"); addProperty("allowBash", true) } }
        server.createContext("/") { ex -> handle(ex) }
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    /**
     * The routes of a PC with one project folder [cwd], one session in it (plus an archived one),
     * two models, and new/opened sessions in that folder.
     */
    fun servePc(cwd: String = "/home/u/proj") {
        json("GET", "/api/projects/registry") {
            jsonOf("projects" to listOf(jsonOf("id" to "p1", "path" to cwd, "name" to "proj", "exists" to true)))
        }
        json("GET", "/api/sessions") { c ->
            val rows = listOf(jsonOf("id" to "s1", "file" to "/s/a.jsonl", "cwd" to cwd, "title" to "First", "updatedAt" to 5))
            val archived = jsonOf("id" to "s2", "file" to "/s/old.jsonl", "cwd" to cwd, "title" to "Old", "archived" to true)
            jsonOf("sessions" to if ("archived=1" in c.query) rows + archived else rows)
        }
        json("GET", "/api/models") {
            jsonOf("models" to listOf(
                jsonOf("id" to "m1", "name" to "Alpha", "provider" to "p"),
                jsonOf("id" to "m2", "name" to "Beta", "provider" to "p"),
            ))
        }
        status("GET", "/api/active", 404, "no active session")
        json("POST", "/api/sessions/open") {
            jsonOf(
                "state" to jsonOf("sessionFile" to "/s/a.jsonl"),
                "messages" to listOf(jsonOf("id" to "u1", "role" to "user", "text" to "earlier question")),
                "cwd" to cwd,
            )
        }
        json("POST", "/api/sessions/new") {
            jsonOf("session" to jsonOf("file" to "/s/new.jsonl", "cwd" to cwd), "state" to jsonOf("sessionFile" to "/s/new.jsonl"), "cwd" to cwd)
        }
    }

    /** The bridge's /api/fs and /api/files endpoints over the folder [pc] (its disk). */
    fun serveDisk(pc: File) {
        fun sha(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
        fun pcFile(c: Call, key: String = "path") = File(c.param(key)!!)
        fun ok(vararg pairs: Pair<String, Any?>) = Reply(200, jsonOf(*pairs).toString().toByteArray())
        json("GET", "/api/fs/list") { c ->
            if (c.param("path").isNullOrBlank()) return@json jsonOf(
                "path" to "", "roots" to true, "defaultPath" to pc.path, "entries" to listOf(jsonOf("name" to pc.path, "type" to "dir")),
                "places" to listOf(jsonOf("label" to "Disk", "path" to pc.path)),
            )
            val dir = pcFile(c)
            jsonOf("path" to dir.path, "entries" to dir.listFiles()!!.sortedBy { it.name }.map {
                jsonOf("name" to it.name, "type" to if (it.isDirectory) "dir" else "file", "size" to it.length())
            })
        }
        json("GET", "/api/fs/walk") { c ->
            val root = pcFile(c)
            jsonOf("entries" to root.walkTopDown().drop(1).map {
                jsonOf("relative" to it.relativeTo(root).path, "type" to if (it.isDirectory) "dir" else "file", "size" to it.length())
            }.toList())
        }
        json("GET", "/api/files/hash") { c -> jsonOf("sha256" to sha(pcFile(c).readBytes())) }
        raw("GET", "/api/files/download") { c ->
            val bytes = pcFile(c).readBytes()
            val range = c.headers["range"]?.removePrefix("bytes=")?.removeSuffix("-")?.toInt()
            when {
                range == null -> Reply(200, bytes)
                range >= bytes.size -> Reply(416, ByteArray(0))
                else -> Reply(206, bytes.copyOfRange(range, bytes.size), mapOf("Content-Range" to "bytes $range-${bytes.size - 1}/${bytes.size}"))
            }
        }
        json("GET", "/api/files/upload-status") { c ->
            val dir = pcFile(c); val name = c.param("name")!!
            jsonOf("size" to File(dir, "$name.part").length(), "finalExists" to File(dir, name).exists(), "finalSize" to File(dir, name).length())
        }
        raw("POST", "/api/files/upload") { c ->
            val dir = pcFile(c); val name = c.param("name")!!
            val target = File(dir, name)
            if (target.exists() && c.param("overwrite") != "1") {
                Reply(409, jsonOf("conflict" to true, "error" to "Finnes allerede").toString().toByteArray())
            } else {
                val part = File(dir, "$name.part")
                RandomAccessFile(part, "rw").use { it.seek(c.param("offset")!!.toLong()); it.write(c.raw) }
                target.delete(); part.renameTo(target)
                ok("sha256" to sha(target.readBytes()), "size" to target.length())
            }
        }
        json("POST", "/api/fs/mkdir") { c -> File(c.body["path"].asString).mkdirs(); jsonOf() }
        raw("POST", "/api/fs/rename") { c ->
            val to = File(c.body["to"].asString)
            if (to.exists()) Reply(409, """{"error":"Finnes allerede"}""".toByteArray())
            else { File(c.body["from"].asString).renameTo(to); ok() }
        }
        json("POST", "/api/fs/delete") { c -> File(c.body["path"].asString).deleteRecursively(); jsonOf() }
        json("POST", "/api/fs/copy") { c ->
            val from = File(c.body["from"].asString)
            from.copyRecursively(File(c.body["to"].asString, from.name)); jsonOf("id" to "job1")
        }
        json("POST", "/api/fs/move") { c ->
            val from = File(c.body["from"].asString)
            from.renameTo(File(c.body["to"].asString, from.name)); jsonOf("id" to "")
        }
        json("POST", "/api/fs/job") { jsonOf("job" to jsonOf("stage" to "done")) }
        json("GET", "/api/fs/storage") { jsonOf("free" to pc.usableSpace, "total" to pc.totalSpace) }
        json("GET", "/api/fs/search") { c ->
            val root = pcFile(c)
            jsonOf("entries" to root.walkTopDown().drop(1).filter { c.param("query")!! in it.name }.map {
                jsonOf("name" to it.name, "type" to if (it.isDirectory) "dir" else "file", "relative" to it.relativeTo(root).path)
            }.toList())
        }
    }

    /** Answers [method] [path] with the JSON [reply] builds. */
    fun json(method: String, path: String, reply: (Call) -> JsonObject) {
        routes["$method $path"] = { c -> Reply(200, reply(c).toString().toByteArray()) }
    }

    /** Answers [method] [path] with whatever [reply] gives (status, bytes, headers). */
    fun raw(method: String, path: String, reply: (Call) -> Reply) {
        routes["$method $path"] = reply
    }

    fun status(method: String, path: String, code: Int, error: String) {
        routes["$method $path"] = { _ -> Reply(code, JsonObject().apply { addProperty("error", error) }.toString().toByteArray()) }
    }

    /** Sends one event to every open event stream (or to the next one that opens). */
    fun emit(event: JsonObject) {
        val line = "data: $event\n\n"
        if (streams.isEmpty()) { pending += line; return }
        streams.forEach { out -> runCatching { synchronized(out) { out.write(line.toByteArray()); out.flush() } } }
    }

    fun callsTo(path: String): List<Call> = calls.filter { it.path == path }

    private fun handle(ex: HttpExchange) {
        val raw = ex.requestBody.readBytes()
        val body = raw.decodeToString()
        val call = Call(
            ex.requestMethod, ex.requestURI.path, ex.requestURI.rawQuery.orEmpty(),
            runCatching { JsonParser.parseString(body).asJsonObject }.getOrDefault(JsonObject()),
            ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }, raw,
        )
        calls += call
        val authorized = call.headers["authorization"] == "Bearer $token"
        if (!authorized && call.path != "/api/ping") return respond(ex, Reply(401, """{"error":"Ugyldig token"}""".toByteArray()))
        if (call.path == "/api/events") {
            ex.responseHeaders.add("Content-Type", "text/event-stream")
            ex.sendResponseHeaders(200, 0)
            val out = ex.responseBody
            synchronized(out) { out.write(": open\n\n".toByteArray()); out.flush() }
            streams += out
            while (true) pending.poll()?.let { emit(JsonParser.parseString(it.removePrefix("data: ").trim()).asJsonObject) } ?: break
            return
        }
        val route = routes["${call.method} ${call.path}"]
        respond(ex, route?.invoke(call) ?: Reply(200, "{}".toByteArray()))
    }

    private fun respond(ex: HttpExchange, reply: Reply) {
        ex.responseHeaders.add("Content-Type", "application/json")
        reply.headers.forEach { (k, v) -> ex.responseHeaders.set(k, v) }
        ex.sendResponseHeaders(reply.code, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
        ex.responseBody.use { it.write(reply.bytes) }
    }

    override fun close() {
        streams.forEach { runCatching { it.close() } }
        server.stop(0)
    }
}

/** Waits until [condition] holds (the app's work runs on its own threads). */
fun eventually(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}

fun jsonOf(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    for ((k, v) in pairs) when (v) {
        null -> add(k, com.google.gson.JsonNull.INSTANCE)
        is String -> addProperty(k, v)
        is Number -> addProperty(k, v)
        is Boolean -> addProperty(k, v)
        is JsonObject -> add(k, v)
        is List<*> -> add(k, com.google.gson.JsonArray().apply {
            v.forEach { e -> when (e) { is JsonObject -> add(e); is String -> add(e); else -> add(e.toString()) } }
        })
        else -> error("unsupported $v")
    }
}
