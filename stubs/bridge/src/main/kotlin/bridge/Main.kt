/*
 * STAND-IN for the PC-side bridge: the server on the user's PC that the app pairs with. The real
 * bridge can't be had here, so this small server answers every call the app makes (see
 * ../shared/bridge-protocol.md) on this machine:
 *  - real work where the PC side is plain: session files, projects, folders, the file manager's
 *    /api/fs and /api/files on the folder given as the PC's disk, bash, git, a terminal (a real
 *    shell on a pty through `script`), CPU/RAM and network interfaces, Gotify config, approval mode;
 *  - a plain stand-in for the agent (Agent.kt), the voice engines, power off and docker/relay wake,
 *    which are recorded in the log and never done.
 * Usage: run.sh [--host 127.0.0.1] [--port 7777] [--token TOKEN] [--disk FOLDER]
 */
package bridge

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.javalin.Javalin
import io.javalin.http.Context
import java.io.File
import java.net.Inet4Address
import java.net.NetworkInterface
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import org.eclipse.jetty.server.ServerConnector

val gson: Gson = GsonBuilder().disableHtmlEscaping().serializeNulls().create()

/** A failed call: becomes HTTP [status] with {"error": message}. */
class Fail(val status: Int, message: String) : RuntimeException(message)

fun jsonOf(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply { pairs.forEach { (k, v) -> add(k, toJson(v)) } }

fun toJson(v: Any?): JsonElement = when (v) {
    null -> JsonNull.INSTANCE
    is JsonElement -> v
    is String -> com.google.gson.JsonPrimitive(v)
    is Number -> com.google.gson.JsonPrimitive(v)
    is Boolean -> com.google.gson.JsonPrimitive(v)
    is Map<*, *> -> JsonObject().apply { v.forEach { (k, x) -> add(k.toString(), toJson(x)) } }
    is Iterable<*> -> JsonArray().apply { v.forEach { add(toJson(it)) } }
    else -> error("not JSON: $v")
}

fun Context.reply(o: JsonElement) { contentType("application/json").result(gson.toJson(o)) }
fun Context.jsonBody(): JsonObject = runCatching { JsonParser.parseString(body()).asJsonObject }.getOrDefault(JsonObject())
fun Context.param(name: String): String = queryParam(name).orEmpty()
fun JsonObject.s(key: String): String = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
fun JsonObject.b(key: String): Boolean = get(key)?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false

/** What the stand-in did, newest last: printed and served by /api/diagnostics. */
object Log {
    private val lines = ArrayDeque<String>()
    private val time = SimpleDateFormat("HH:mm:ss")
    fun add(text: String) {
        val line = "${time.format(Date())} $text"
        println(line)
        synchronized(lines) { lines.addLast(line); while (lines.size > 300) lines.removeFirst() }
    }
    fun all(): List<String> = synchronized(lines) { lines.toList() }
}

/** Settings given on the command line, and the folders the stand-in keeps its state in. */
object Config {
    var host = "127.0.0.1"
    var port = 7777
    var token = ""
    lateinit var disk: File
    val state: File get() = File(disk, ".omp-bridge").apply { mkdirs() }
    var approvalMode = "always-ask"
    const val VERSION = "standin-1.0"

    /** Addresses the app can reach this bridge on (reported by /api/ping). */
    fun hosts(): List<String> = if (host != "0.0.0.0") listOf(host) else NetworkInterface.getNetworkInterfaces().toList()
        .filter { it.isUp && !it.isLoopback }.flatMap { it.inetAddresses.toList() }
        .filterIsInstance<Inet4Address>().map { it.hostAddress }
}

/** [path] as a file on the disk; a path outside the disk is refused. */
fun onDisk(path: String): File {
    val f = File(path.ifBlank { Config.disk.path }).canonicalFile
    if (f != Config.disk && !f.path.startsWith(Config.disk.path + File.separator)) throw Fail(403, "Utenfor disken: $path")
    return f
}

fun main(args: Array<String>) {
    val opts = args.toList().chunked(2).associate { it[0].removePrefix("--") to it.getOrElse(1) { "" } }
    Config.host = opts["host"] ?: Config.host
    Config.port = opts["port"]?.toInt() ?: Config.port
    Config.token = opts["token"] ?: ByteArray(18).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
    Config.disk = File(opts["disk"] ?: File(System.getProperty("user.home"), "omp-disk").path).apply { mkdirs() }.canonicalFile

    val app = Javalin.create { cfg ->
        cfg.showJavalinBanner = false
        cfg.http.maxRequestSize = 512L * 1024 * 1024
        // Ranges and lengths of file downloads must reach the app unchanged.
        cfg.http.disableCompression()
    }
    app.exception(Fail::class.java) { e, ctx -> ctx.status(e.status).reply(jsonOf("error" to e.message)) }
    app.exception(Exception::class.java) { e, ctx ->
        Log.add("error ${ctx.method()} ${ctx.path()}: $e")
        ctx.status(500).reply(jsonOf("error" to (e.message ?: e.javaClass.simpleName)))
    }
    app.before { ctx ->
        val open = ctx.path() == "/api/ping" || ctx.path().startsWith("/pcs") || ctx.path() == "/api/docker/wake"
        if (!open && ctx.header("Authorization") != "Bearer ${Config.token}") throw Fail(401, "Ugyldig token")
    }
    app.after { ctx -> if (ctx.path() != "/api/events") Log.add("${ctx.method()} ${ctx.path()} -> ${ctx.status().code}") }
    Sessions.routes(app)
    Agent.routes(app)
    Disk.routes(app)
    Machine.routes(app)
    app.start(Config.host, Config.port)
    // The app keeps idle connections in its pool for 5 minutes and sends the next call on them
    // without a retry, so an idle connection stays open longer than that here.
    app.jettyServer().server().connectors.filterIsInstance<ServerConnector>().forEach { it.idleTimeout = 10 * 60_000L }

    val url = "http://${Config.host}:${Config.port}"
    println("Bridge stand-in on $url (disk: ${Config.disk})")
    println("Pair with address $url and token ${Config.token}")
    println("or scan/paste: $url/?token=${Config.token}")
}
