/*
 * STAND-IN for the PC-side bridge (see Main.kt): the file manager's /api/fs and /api/files
 * endpoints, working for real on the folder given as the PC's disk.
 */
package bridge

import io.javalin.Javalin
import io.javalin.http.Context
import java.io.File
import java.io.FileInputStream
import java.io.RandomAccessFile
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

object Disk {
    private val jobs = ConcurrentHashMap<String, com.google.gson.JsonObject>()

    private fun entry(f: File, relative: String? = null) = jsonOf(
        "name" to f.name, "type" to if (f.isDirectory) "dir" else "file",
        "size" to if (f.isDirectory) 0L else f.length(), "mtime" to f.lastModified(),
    ).apply { if (relative != null) addProperty("relative", relative) }

    private fun places() = (listOf("Disk" to Config.disk) + listOf("Documents", "Downloads", "Desktop", "Pictures", "projects")
        .map { it to File(Config.disk, it) }.filter { it.second.isDirectory })
        .map { (label, f) -> jsonOf("label" to label, "path" to f.path) }

    fun sha256(f: File): String {
        val md = MessageDigest.getInstance("SHA-256")
        FileInputStream(f).use { input ->
            val buf = ByteArray(256 * 1024)
            while (true) { val n = input.read(buf); if (n < 0) break; md.update(buf, 0, n) }
        }
        return md.digest().joinToString("") { "%02x".format(it) }
    }

    /** A name not taken in [dir]: "a.txt", then "a (1).txt" … */
    fun freeName(dir: File, name: String): String {
        if (!File(dir, name).exists()) return name
        val dot = name.lastIndexOf('.').takeIf { it > 0 } ?: name.length
        return generateSequence(1) { it + 1 }.map { "${name.substring(0, dot)} ($it)${name.substring(dot)}" }.first { !File(dir, it).exists() }
    }

    private fun partial(dir: File, name: String) = File(dir, ".$name.upload")

    private fun ok(ctx: Context) = ctx.reply(jsonOf("ok" to true))

    fun routes(app: Javalin) {
        app.get("/api/fs/list") { ctx ->
            val path = ctx.param("path")
            val common = arrayOf("places" to places(), "defaultPath" to Config.disk.path, "platform" to System.getProperty("os.name").lowercase())
            if (path.isBlank()) {
                ctx.reply(jsonOf("path" to "", "roots" to true, "entries" to listOf(entry(Config.disk).apply { addProperty("name", Config.disk.path) }), *common))
            } else {
                val dir = onDisk(path)
                if (!dir.isDirectory) throw Fail(404, "Mappen finnes ikke: $path")
                val files = dir.listFiles().orEmpty().sortedWith(compareBy({ !it.isDirectory }, { it.name.lowercase() }))
                ctx.reply(jsonOf("path" to dir.path, "entries" to files.map { entry(it) }, *common))
            }
        }
        app.get("/api/fs/storage") { ctx ->
            val f = onDisk(ctx.param("path"))
            ctx.reply(jsonOf("free" to f.usableSpace, "total" to f.totalSpace))
        }
        app.get("/api/fs/search") { ctx ->
            val root = onDisk(ctx.param("path"))
            val query = ctx.param("query").lowercase()
            val max = ctx.param("max").toIntOrNull() ?: 150
            val found = root.walkTopDown().maxDepth(ctx.param("depth").toIntOrNull() ?: 8).drop(1)
                .filter { it.name.lowercase().contains(query) }.take(max)
                .map { entry(it, it.relativeTo(root).path) }.toList()
            ctx.reply(jsonOf("entries" to found))
        }
        app.get("/api/fs/tree") { ctx ->
            val f = onDisk(ctx.param("path"))
            if (!f.exists()) throw Fail(404, "Finnes ikke: ${ctx.param("path")}")
            ctx.reply(entry(f))
        }
        app.post("/api/fs/mkdir") { ctx ->
            val f = onDisk(ctx.jsonBody().s("path"))
            if (f.exists()) throw Fail(409, "Finnes allerede")
            if (!f.mkdirs()) throw Fail(500, "Klarte ikke opprette ${f.path}")
            ok(ctx)
        }
        app.post("/api/fs/rename") { ctx ->
            val body = ctx.jsonBody()
            val from = onDisk(body.s("from")); val to = onDisk(body.s("to"))
            if (to.exists()) throw Fail(409, "Finnes allerede")
            if (!from.renameTo(to)) throw Fail(500, "Klarte ikke endre navn")
            ok(ctx)
        }
        app.post("/api/fs/delete") { ctx ->
            val f = onDisk(ctx.jsonBody().s("path"))
            if (f == Config.disk) throw Fail(403, "Disken selv kan ikke slettes")
            if (!f.deleteRecursively()) throw Fail(500, "Klarte ikke slette ${f.path}")
            ok(ctx)
        }
        for (move in listOf(false, true)) app.post(if (move) "/api/fs/move" else "/api/fs/copy") { ctx ->
            val body = ctx.jsonBody()
            val from = onDisk(body.s("from")); val toDir = onDisk(body.s("to"))
            if (!from.exists()) throw Fail(404, "Finnes ikke: ${from.path}")
            if (toDir.path.startsWith(from.path + File.separator)) throw Fail(400, "Kan ikke kopiere en mappe inn i seg selv")
            val id = newId()
            jobs[id] = jsonOf("stage" to "running", "error" to "")
            Thread {
                val job = runCatching {
                    val target = File(toDir, freeName(toDir, from.name))
                    if (move) { if (!from.renameTo(target)) { from.copyRecursively(target); from.deleteRecursively() } }
                    else from.copyRecursively(target)
                }
                jobs[id] = jsonOf("stage" to if (job.isSuccess) "done" else "error", "error" to job.exceptionOrNull()?.message.orEmpty())
            }.start()
            ctx.reply(jsonOf("id" to id))
        }
        app.post("/api/fs/job") { ctx ->
            val id = ctx.jsonBody().s("id")
            ctx.reply(jsonOf("job" to (jobs[id] ?: throw Fail(404, "Ukjent jobb: $id"))))
        }
        app.get("/api/fs/walk") { ctx ->
            val root = onDisk(ctx.param("path"))
            val max = ctx.param("max").toIntOrNull() ?: 30000
            val files = root.walkTopDown().drop(1).take(max).toList()
            ctx.reply(jsonOf(
                "entries" to files.map { jsonOf("relative" to it.relativeTo(root).invariantSeparatorsPath, "type" to if (it.isDirectory) "dir" else "file", "size" to it.length()) },
                "total" to files.filter { it.isFile }.sumOf { it.length() },
            ))
        }

        app.get("/api/files/hash") { ctx -> ctx.reply(jsonOf("sha256" to sha256(onDisk(ctx.param("path"))))) }
        app.get("/api/files/download") { ctx ->
            val f = onDisk(ctx.param("path"))
            if (!f.isFile) throw Fail(404, "Finnes ikke: ${ctx.param("path")}")
            val start = ctx.header("Range")?.removePrefix("bytes=")?.substringBefore('-')?.toLongOrNull() ?: 0L
            if (start > 0 && start >= f.length()) { ctx.status(416).header("Content-Range", "bytes */${f.length()}"); return@get }
            if (start > 0) ctx.status(206).header("Content-Range", "bytes $start-${f.length() - 1}/${f.length()}")
            ctx.contentType("application/octet-stream").header("Content-Length", (f.length() - start).toString())
            val input = FileInputStream(f).apply { skip(start) }
            ctx.res().outputStream.use { out -> input.use { it.copyTo(out, 256 * 1024) } }
        }
        app.get("/api/files/upload-status") { ctx ->
            val dir = onDisk(ctx.param("path")); val name = ctx.param("name")
            val final = File(dir, name)
            ctx.reply(jsonOf("size" to partial(dir, name).length(), "finalExists" to final.exists(), "finalSize" to final.length()))
        }
        app.post("/api/files/upload") { ctx ->
            val dir = onDisk(ctx.param("path")); val name = ctx.param("name")
            val target = File(dir, name)
            if (target.exists() && ctx.param("overwrite") != "1") {
                ctx.status(409).reply(jsonOf("conflict" to true, "error" to "Finnes allerede: $name"))
                return@post
            }
            dir.mkdirs()
            val part = partial(dir, name)
            val offset = ctx.param("offset").toLongOrNull() ?: 0L
            if (offset != part.length() && offset != 0L) throw Fail(409, "Trenger ny opplasting fra ${part.length()}")
            RandomAccessFile(part, "rw").use { raf ->
                raf.setLength(offset); raf.seek(offset)
                ctx.bodyInputStream().use { input ->
                    val buf = ByteArray(256 * 1024)
                    while (true) { val n = input.read(buf); if (n < 0) break; raf.write(buf, 0, n) }
                }
            }
            if (ctx.param("finalize") == "1") {
                target.delete()
                if (!part.renameTo(target)) throw Fail(500, "Klarte ikke fullføre $name")
                ctx.reply(jsonOf("sha256" to sha256(target), "size" to target.length()))
            } else ctx.reply(jsonOf("size" to part.length()))
        }
    }
}
