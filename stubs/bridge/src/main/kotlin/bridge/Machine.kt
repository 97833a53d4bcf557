/*
 * STAND-IN for the PC-side bridge (see Main.kt): the machine's own calls. Real: health, ping,
 * bash, git, the terminal (a shell on a pty through `script`), CPU/RAM, network interfaces,
 * chat attachments, approval mode, Gotify config. Plain stand-ins: the voice engines (speak gives
 * a generated tone, transcribe reports what it got), Gotify test, power off, docker and relay
 * wake, which are only recorded in the log.
 */
package bridge

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.javalin.Javalin
import io.javalin.websocket.WsContext
import java.io.File
import java.net.NetworkInterface
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlin.math.PI
import kotlin.math.sin

object Machine {
    /** Runs [cmd] in [dir]; output (stdout and stderr) and exit code. */
    fun run(cmd: List<String>, dir: File, timeoutSec: Long = 170): Pair<String, Int> {
        val p = ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start()
        val out = StringBuilder()
        val reader = Thread { out.append(p.inputStream.bufferedReader().readText()) }.apply { start() }
        if (!p.waitFor(timeoutSec, TimeUnit.SECONDS)) { p.destroyForcibly(); reader.join(1000); return "$out\n(tidsavbrudd)" to 124 }
        reader.join()
        return out.toString().take(200_000) to p.exitValue()
    }

    private fun git(dir: File, vararg args: String): String {
        val (out, code) = run(listOf("git", "-C", dir.path) + args, dir)
        if (code != 0) throw Fail(400, out.trim().ifBlank { "git ${args.first()} feilet" })
        return out
    }

    // ---- terminal ----
    private class Term(val id: String, val process: Process) {
        val buffer = StringBuilder()
        val sockets = CopyOnWriteArrayList<WsContext>()
    }
    private val terms = ConcurrentHashMap<String, Term>()

    private fun resize(t: Term, cols: Int, rows: Int) {
        // The shell behind `script` holds the pty; stty on it resizes the terminal.
        val shell = t.process.toHandle().descendants().toList().lastOrNull() ?: return
        val pty = runCatching { File("/proc/${shell.pid()}/fd/0").canonicalPath }.getOrNull() ?: return
        if (pty.startsWith("/dev/pts/")) run(listOf("stty", "-F", pty, "cols", "$cols", "rows", "$rows"), Config.disk, 5)
    }

    // ---- voice ----
    private val audio = ConcurrentHashMap<String, ByteArray>()
    private var tts = "standin-tts"
    private var voice = "plain"

    private fun tone(seconds: Double): ByteArray {
        val rate = 16000
        val samples = (seconds * rate).toInt()
        val b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
        b.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
        b.put("data".toByteArray()).putInt(samples * 2)
        for (i in 0 until samples) b.putShort((sin(2 * PI * 440 * i / rate) * 6000).toInt().toShort())
        return b.array()
    }

    /**
     * Each engine entry is a fixed record that reports itself installed and verified, with zero
     * download size and zero bytes, whatever is actually on the machine.
     */
    private fun engine(id: String, type: String) = jsonOf(
        "id" to id, "name" to "Stand-in ${type.uppercase()}", "lang" to "nb", "type" to type, "hardware" to "cpu",
        "description" to "Plain stand-in engine", "downloadMB" to 0, "installed" to true, "verified" to true, "bytes" to 0,
    )

    // ---- resources ----
    private var lastCpu: List<Long>? = null

    private fun cpuPercent(): Int {
        fun sample() = File("/proc/stat").readLines().first().split(Regex("\\s+")).drop(1).mapNotNull { it.toLongOrNull() }
        val prev = lastCpu ?: sample().also { Thread.sleep(200) }
        val now = sample().also { lastCpu = it }
        val idle = (now[3] + now.getOrElse(4) { 0 }) - (prev[3] + prev.getOrElse(4) { 0 })
        val total = now.sum() - prev.sum()
        return if (total <= 0) 0 else (100 * (total - idle) / total).toInt()
    }

    private var gotify = jsonOf("enabled" to false, "server" to "", "token" to "", "events" to JsonObject())
    private val registeredPcs = ConcurrentHashMap<String, JsonObject>()

    fun routes(app: Javalin) {
        app.get("/api/ping") { ctx -> ctx.reply(jsonOf("version" to Config.VERSION, "hosts" to Config.hosts())) }
        app.get("/api/health") { ctx -> ctx.reply(jsonOf("ok" to true, "approvalMode" to Config.approvalMode, "allowBash" to true)) }
        app.post("/api/approval") { ctx ->
            Config.approvalMode = ctx.jsonBody().s("mode").ifBlank { throw Fail(400, "Mangler modus") }
            ctx.reply(jsonOf("ok" to true))
        }
        app.get("/api/diagnostics") { ctx ->
            ctx.reply(jsonOf(
                "version" to Config.VERSION, "node" to "stand-in on JVM ${System.getProperty("java.version")}",
                "platform" to System.getProperty("os.name"), "approvalMode" to Config.approvalMode,
                "sessionsRoot" to File(Config.state, "sessions").path, "log" to Log.all(),
            ))
        }
        app.post("/api/bash") { ctx ->
            val body = ctx.jsonBody()
            val (output, code) = run(listOf("bash", "-lc", body.s("command")), onDisk(body.s("cwd")))
            ctx.reply(jsonOf("result" to jsonOf("output" to output, "exitCode" to code)))
        }
        app.post("/api/upload") { ctx ->
            val body = ctx.jsonBody()
            val dir = File(onDisk(body.s("cwd")), "uploads").apply { mkdirs() }
            val saved = body.getAsJsonArray("files").map { it.asJsonObject }.map { f ->
                val name = Disk.freeName(dir, File(f.s("name")).name.ifBlank { "fil" })
                File(dir, name).writeBytes(Base64.getDecoder().decode(f.s("data")))
                jsonOf("relative" to "uploads/$name")
            }
            ctx.reply(jsonOf("files" to saved))
        }
        app.get("/api/resources") { ctx ->
            val mem = File("/proc/meminfo").readLines().associate { l -> l.substringBefore(':') to (l.substringAfter(':').trim().substringBefore(' ').toLongOrNull() ?: 0L) * 1024 }
            val total = mem["MemTotal"] ?: 0L; val used = total - (mem["MemAvailable"] ?: 0L)
            ctx.reply(jsonOf(
                "cpu" to jsonOf("percent" to cpuPercent(), "cores" to Runtime.getRuntime().availableProcessors()),
                "ram" to jsonOf("percent" to if (total > 0) (100 * used / total).toInt() else 0, "usedBytes" to used, "totalBytes" to total),
                "gpu" to JsonObject(), "timestamp" to System.currentTimeMillis(),
            ))
        }
        app.get("/api/network/interfaces") { ctx ->
            val list = NetworkInterface.getNetworkInterfaces().toList().filter { it.isUp }.map { ni ->
                val mac = ni.hardwareAddress?.joinToString(":") { "%02x".format(it) }.orEmpty()
                jsonOf(
                    "name" to ni.name, "mac" to mac,
                    "ip" to ni.inetAddresses.toList().filterIsInstance<java.net.Inet4Address>().firstOrNull()?.hostAddress.orEmpty(),
                    "type" to when { ni.isLoopback -> "loopback"; ni.name.startsWith("w") -> "wifi"; else -> "ethernet" },
                    "wolCapable" to (!ni.isLoopback && mac.isNotBlank()),
                )
            }
            ctx.reply(jsonOf("interfaces" to list))
        }

        // git
        app.get("/api/git/status") { ctx ->
            val out = git(onDisk(ctx.param("path")), "status", "--porcelain=v1", "-b")
            val lines = out.lines().filter { it.isNotBlank() }
            val branch = lines.firstOrNull { it.startsWith("## ") }?.removePrefix("## ")?.substringBefore("...")?.substringBefore(' ').orEmpty()
            val files = lines.filter { !it.startsWith("## ") }.map { l ->
                val x = l[0]; val y = l[1]
                jsonOf("path" to l.substring(3).substringAfter(" -> "), "status" to l.substring(0, 2).trim(),
                    "staged" to (x != ' ' && x != '?'), "unstaged" to (y != ' '))
            }
            ctx.reply(jsonOf("branch" to branch, "files" to files))
        }
        app.get("/api/git/branches") { ctx ->
            val out = git(onDisk(ctx.param("path")), "branch", "--format=%(refname:short)")
            ctx.reply(jsonOf("branches" to out.lines().filter { it.isNotBlank() }))
        }
        app.get("/api/git/log") { ctx ->
            val out = git(onDisk(ctx.param("path")), "log", "-n", ctx.param("limit").ifBlank { "15" }, "--format=%H%x1f%s")
            ctx.reply(jsonOf("commits" to out.lines().filter { it.isNotBlank() }.map { jsonOf("hash" to it.substringBefore('\u001f'), "message" to it.substringAfter('\u001f')) }))
        }
        app.get("/api/git/diff") { ctx ->
            val f = onDisk(ctx.param("path"))
            val dir = if (f.isDirectory) f else f.parentFile
            val diff = git(dir, "diff", "--", f.path).ifBlank { git(dir, "diff", "--cached", "--", f.path) }
            ctx.reply(jsonOf("diff" to diff))
        }
        for (cmd in listOf("pull", "push", "fetch")) app.post("/api/git/$cmd") { ctx ->
            ctx.reply(jsonOf("ok" to true, "output" to git(onDisk(ctx.jsonBody().s("path")), cmd)))
        }
        app.post("/api/git/commit") { ctx ->
            val body = ctx.jsonBody()
            val dir = onDisk(body.s("path").ifBlank { body.s("cwd") })
            git(dir, "add", "-A")
            ctx.reply(jsonOf("ok" to true, "output" to git(dir, "commit", "-m", body.s("message").ifBlank { throw Fail(400, "Mangler melding") })))
        }
        app.get("/api/git/fs/read") { ctx ->
            val f = onDisk(ctx.param("path"))
            if (!f.isFile) throw Fail(404, "Finnes ikke: ${f.path}")
            ctx.reply(jsonOf("content" to f.readText(), "mtimeMs" to f.lastModified()))
        }
        app.post("/api/git/fs/write") { ctx ->
            val body = ctx.jsonBody()
            val f = onDisk(body.s("path"))
            val expected = body.get("expected_mtime_ms")?.asDouble?.toLong() ?: 0L
            if (expected > 0 && f.exists() && f.lastModified() != expected) throw Fail(409, "Filen er endret siden den ble lest")
            f.writeText(body.s("content"))
            ctx.reply(jsonOf("ok" to true, "mtimeMs" to f.lastModified()))
        }

        // terminal
        app.post("/api/terminal/create") { ctx ->
            val body = ctx.jsonBody()
            val dir = onDisk(body.s("cwd"))
            val pb = ProcessBuilder("script", "-qfec", "bash -i", "/dev/null").directory(dir).redirectErrorStream(true)
            pb.environment()["TERM"] = "xterm-256color"
            val t = Term(newId(), pb.start())
            terms[t.id] = t
            Thread {
                val buf = ByteArray(8192)
                val input = t.process.inputStream
                while (true) {
                    val n = input.read(buf); if (n < 0) break
                    val text = String(buf, 0, n)
                    synchronized(t) { t.buffer.append(text); if (t.buffer.length > 65536) t.buffer.delete(0, t.buffer.length - 65536) }
                    t.sockets.forEach { runCatching { it.send(text) } }
                }
                t.sockets.forEach { runCatching { it.closeSession(1000, "skallet avsluttet") } }
                terms.remove(t.id)
            }.start()
            Thread { Thread.sleep(300); resize(t, body.get("cols")?.asInt ?: 80, body.get("rows")?.asInt ?: 24) }.start()
            ctx.reply(jsonOf("id" to t.id))
        }
        app.ws("/ws/terminal") { ws ->
            ws.onConnect { ctx ->
                val t = terms[ctx.queryParam("id")] ?: return@onConnect ctx.closeSession(4404, "ukjent terminal")
                ctx.session.idleTimeout = java.time.Duration.ofHours(12)
                synchronized(t) { if (t.buffer.isNotEmpty()) ctx.send(t.buffer.toString()); t.sockets += ctx }
            }
            ws.onMessage { ctx ->
                val t = terms[ctx.queryParam("id")] ?: return@onMessage
                val msg = runCatching { JsonParser.parseString(ctx.message()).asJsonObject }.getOrNull() ?: return@onMessage
                when (msg.s("type")) {
                    "input" -> t.process.outputStream.run { write(msg.s("data").toByteArray()); flush() }
                    "resize" -> resize(t, msg.get("cols").asInt, msg.get("rows").asInt)
                }
            }
            ws.onClose { ctx -> terms[ctx.queryParam("id")]?.sockets?.removeIf { it.sessionId() == ctx.sessionId() } }
        }

        // voice
        app.get("/api/voice/engines") { ctx ->
            ctx.reply(jsonOf(
                "engines" to jsonOf("standin-tts" to engine("standin-tts", "tts").apply {
                    add("voices", jsonOf("plain" to jsonOf("id" to "plain", "name" to "Plain"), "low" to jsonOf("id" to "low", "name" to "Low")))
                    addProperty("voice", voice)
                }),
                "stt" to jsonOf("engine" to "standin-stt", "engines" to jsonOf("standin-stt" to engine("standin-stt", "stt"))),
                "active" to jsonOf("engine" to tts, "voice" to voice, "profile" to "default", "settings" to jsonOf("speed" to 1.0)),
                "installed" to true, "python" to true,
            ))
        }
        app.post("/api/voice/select") { ctx ->
            val body = ctx.jsonBody()
            if (body.s("kind") == "tts") { tts = body.s("engineId"); body.s("voice").takeIf { it.isNotBlank() }?.let { voice = it } }
            Log.add("voice: selected ${body.s("kind")} ${body.s("engineId")} ${body.s("voice")}")
            ctx.reply(jsonOf("ok" to true))
        }
        app.post("/api/voice/install") { ctx ->
            val body = ctx.jsonBody()
            // Installing an engine only writes a log line and replies ok; no engine is downloaded
            // or set up, and /api/voice/engines keeps reporting the same fixed engines afterwards.
            Log.add("voice: install of ${body.s("kind")} ${body.s("engine")} recorded (nothing installed)")
            ctx.reply(jsonOf("ok" to true))
        }
        app.post("/api/voice/transcribe") { ctx ->
            val wav = Base64.getDecoder().decode(ctx.jsonBody().s("audio"))
            // Nothing is recognised: the reply text only states the audio's length, taken as the
            // bytes after a 44-byte WAV header at 32000 bytes per second (16-bit mono at 16 kHz),
            // so a 64,044-byte upload gives "Heard 2.0 seconds of audio".
            val seconds = (wav.size - 44).coerceAtLeast(0) / 32000.0
            ctx.reply(jsonOf("ok" to true, "text" to "Heard %.1f seconds of audio".format(java.util.Locale.ROOT, seconds), "engine" to "standin-stt", "duration" to seconds))
        }
        app.post("/api/voice/speak") { ctx ->
            val text = ctx.jsonBody().s("text")
            val id = newId()
            val seconds = (text.length * 0.05).coerceIn(0.5, 8.0)
            audio[id] = tone(seconds)
            ctx.reply(jsonOf("audioUrl" to "/api/voice/audio/$id", "audioId" to id, "duration" to seconds, "engine" to tts))
        }
        app.get("/api/voice/audio/{id}") { ctx ->
            ctx.contentType("audio/wav").result(audio[ctx.pathParam("id")] ?: throw Fail(404, "Ukjent lyd"))
        }

        // Gotify, power, wake
        app.get("/api/gotify/config") { ctx ->
            val token = gotify.s("token")
            ctx.reply(jsonOf("enabled" to gotify.b("enabled"), "server" to gotify.s("server"),
                "tokenMasked" to if (token.isBlank()) "" else "••••" + token.takeLast(4)))
        }
        app.post("/api/gotify/config") { ctx ->
            val body = ctx.jsonBody()
            if (!body.has("token")) body.addProperty("token", gotify.s("token"))
            gotify = body
            ctx.reply(jsonOf("ok" to true))
        }
        app.post("/api/gotify/test") { ctx ->
            Log.add("gotify: test message to '${gotify.s("server")}' recorded (not sent)")
            // No message is sent; the reply's "ok" only says whether Gotify is enabled and a
            // server is set in the stored config, so a wrong server or token still reports ok.
            ctx.reply(jsonOf("ok" to (gotify.b("enabled") && gotify.s("server").isNotBlank())))
        }
        for (path in listOf("/api/power/off", "/api/poweroff")) app.post(path) { ctx ->
            Log.add("POWER OFF requested through $path: recorded, nothing powered off")
            ctx.reply(jsonOf("ok" to true, "message" to "Slår av PC-en."))
        }
        app.get("/api/docker/wake") { ctx ->
            if (ctx.header("x-omp-chat-bridge-token") != Config.token) throw Fail(401, "Ugyldig token")
            Log.add("docker wake requested: '${ctx.param("command")}' recorded, not run")
            ctx.reply(jsonOf("ok" to true))
        }
        app.post("/pcs") { ctx ->
            val body = ctx.jsonBody()
            registeredPcs[body.s("id")] = body
            Log.add("relay: PC ${body.s("id")} registered (mac ${body.s("mac")})")
            ctx.reply(jsonOf("ok" to true))
        }
        app.post("/pcs/{id}/wake") { ctx ->
            val pc = registeredPcs[ctx.pathParam("id")] ?: throw Fail(404, "Ukjent PC")
            Log.add("relay: wake of ${pc.s("name")} (${pc.s("mac")}) recorded, no packet sent")
            ctx.reply(jsonOf("ok" to true))
        }
    }
}
