/*
 * STAND-IN for the PC-side bridge (see Main.kt): chat session files, the project registry, the
 * trash and the folder picker, kept as files under <disk>/.omp-bridge.
 */
package bridge

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.javalin.Javalin
import java.io.File
import java.util.UUID

fun newId(): String = UUID.randomUUID().toString().take(12)

/** One session file: a header line, then one message per line. */
class Session(val file: File) {
    val meta: JsonObject
    val messages: MutableList<JsonObject>

    init {
        val lines = file.readLines().filter { it.isNotBlank() }.map { JsonParser.parseString(it).asJsonObject }
        meta = lines.firstOrNull() ?: JsonObject()
        messages = lines.drop(1).toMutableList()
    }

    val cwd get() = meta.s("cwd")
    val title get() = meta.s("title")

    fun save() {
        meta.addProperty("updatedAt", System.currentTimeMillis())
        file.writeText((listOf(meta) + messages).joinToString("\n") { gson.toJson(it) } + "\n")
    }

    fun summary(): JsonObject = jsonOf(
        "id" to meta.s("id"), "file" to file.path, "cwd" to cwd, "title" to title,
        "model" to meta.s("model"), "messageCount" to messages.size,
        "toolCount" to messages.sumOf { m -> m.getAsJsonArray("toolCalls")?.size() ?: 0 },
        "updatedAt" to (meta.get("updatedAt")?.asLong ?: 0L), "archived" to meta.b("archived"),
        "projectId" to Sessions.projectFor(cwd)?.s("id").orEmpty(),
    )
}

object Sessions {
    private val dir get() = File(Config.state, "sessions").apply { mkdirs() }
    private val trashDir get() = File(Config.state, "trash").apply { mkdirs() }
    private val registry get() = File(Config.state, "projects.json")
    private val trashIndex get() = File(Config.state, "trash.json")

    /** One object per session file, so every route and the agent see the same messages. */
    private val open = java.util.concurrent.ConcurrentHashMap<String, Session>()

    fun all(): List<Session> = dir.listFiles { f -> f.name.endsWith(".jsonl") }.orEmpty().map { load(it.path) }

    fun load(path: String): Session {
        val f = File(path).canonicalFile
        if (f.parentFile != dir.canonicalFile || !f.exists()) throw Fail(404, "Fant ikke samtalen: $path")
        return open.getOrPut(f.path) { Session(f) }
    }

    fun create(cwd: String): Session {
        val id = newId()
        val f = File(dir, "$id.jsonl")
        f.writeText(gson.toJson(jsonOf("id" to id, "cwd" to cwd, "title" to "", "createdAt" to System.currentTimeMillis())) + "\n")
        if (projectFor(cwd) == null) addProject(File(cwd).name, cwd, auto = true)
        return load(f.path).apply { save() }
    }

    // ---- projects ----
    fun projects(): MutableList<JsonObject> =
        if (registry.exists()) JsonParser.parseString(registry.readText()).asJsonArray.map { it.asJsonObject }.toMutableList() else mutableListOf()

    private fun saveProjects(list: List<JsonObject>) = registry.writeText(gson.toJson(JsonArray().apply { list.forEach { add(it) } }))

    fun projectFor(cwd: String): JsonObject? = projects().firstOrNull { File(it.s("path")) == File(cwd) }

    private fun addProject(name: String, path: String, auto: Boolean): JsonObject {
        val p = jsonOf("id" to newId(), "path" to path, "name" to name, "createdAt" to System.currentTimeMillis(), "hidden" to false, "auto" to auto)
        saveProjects(projects() + p)
        return p
    }

    private fun projectRow(p: JsonObject, sessions: List<Session>): JsonObject {
        val mine = sessions.filter { File(it.cwd) == File(p.s("path")) }
        return p.deepCopy().apply {
            addProperty("sessionCount", mine.size)
            addProperty("lastActive", mine.maxOfOrNull { it.meta.get("updatedAt")?.asLong ?: 0L } ?: 0L)
            addProperty("exists", File(p.s("path")).isDirectory)
        }
    }

    private fun editProject(id: String, change: (JsonObject) -> Unit) {
        val list = projects()
        change(list.firstOrNull { it.s("id") == id } ?: throw Fail(404, "Fant ikke prosjektet"))
        saveProjects(list)
    }

    // ---- trash ----
    private fun trash(): MutableList<JsonObject> =
        if (trashIndex.exists()) JsonParser.parseString(trashIndex.readText()).asJsonArray.map { it.asJsonObject }.toMutableList() else mutableListOf()

    private fun saveTrash(list: List<JsonObject>) = trashIndex.writeText(gson.toJson(JsonArray().apply { list.forEach { add(it) } }))

    fun routes(app: Javalin) {
        app.get("/api/sessions") { ctx ->
            val cwd = ctx.param("cwd"); val query = ctx.param("query").lowercase()
            val withArchived = ctx.param("archived") == "1"; val content = ctx.param("content") == "1"
            val rows = synchronized(this) { all() }
                .filter { withArchived || !it.meta.b("archived") }
                .filter { cwd.isBlank() || File(it.cwd) == File(cwd) }
                .filter { s ->
                    query.isBlank() || s.title.lowercase().contains(query) ||
                        (content && s.messages.any { it.s("text").lowercase().contains(query) })
                }
                .sortedByDescending { it.meta.get("updatedAt")?.asLong ?: 0L }
                .drop(ctx.param("offset").toIntOrNull() ?: 0)
                .let { list -> ctx.param("limit").toIntOrNull()?.let { list.take(it) } ?: list }
            ctx.reply(jsonOf("sessions" to rows.map { it.summary() }))
        }
        app.get("/api/session/messages") { ctx ->
            val s = load(ctx.param("file"))
            ctx.reply(jsonOf("session" to s.summary(), "messages" to s.messages))
        }
        app.post("/api/sessions/open") { ctx ->
            val body = ctx.jsonBody()
            val s = load(body.s("file"))
            val cwd = body.s("cwd").ifBlank { s.cwd }
            val readOnly = !File(cwd).isDirectory
            if (!readOnly) Agent.attach(cwd, s)
            ctx.reply(jsonOf(
                "state" to if (readOnly) null else Agent.state(cwd), "messages" to s.messages, "session" to s.summary(),
                "cwd" to cwd, "readOnly" to readOnly, "reason" to if (readOnly) "Mappen finnes ikke lenger på PC-en: $cwd" else "",
            ))
        }
        app.post("/api/sessions/new") { ctx ->
            val cwd = onDisk(ctx.jsonBody().s("cwd"))
            if (!cwd.isDirectory) throw Fail(400, "Mappen finnes ikke: $cwd")
            val s = synchronized(this) { create(cwd.path) }
            Agent.attach(cwd.path, s)
            ctx.reply(jsonOf("session" to s.summary(), "state" to Agent.state(cwd.path), "cwd" to cwd.path))
        }
        app.post("/api/sessions/name") { ctx ->
            val body = ctx.jsonBody()
            val s = load(body.s("file"))
            s.meta.addProperty("title", body.s("name")); s.save()
            Agent.emit(jsonOf("type" to "session_info", "cwd" to s.cwd, "title" to s.title))
            ctx.reply(jsonOf("ok" to true))
        }
        app.post("/api/sessions/archive") { ctx ->
            val body = ctx.jsonBody()
            val s = load(body.s("file"))
            s.meta.addProperty("archived", body.b("archived")); s.save()
            ctx.reply(jsonOf("ok" to true))
        }
        app.delete("/api/session") { ctx ->
            synchronized(this) {
                val s = load(ctx.param("file"))
                val trashId = newId()
                val moved = File(trashDir, "$trashId.jsonl")
                s.file.renameTo(moved)
                open.remove(s.file.path)
                saveTrash(trash() + jsonOf(
                    "trashId" to trashId, "file" to moved.path, "originalFile" to s.file.path, "originalDir" to s.file.parent,
                    "sessionId" to s.meta.s("id"), "cwd" to s.cwd, "title" to s.title, "archived" to s.meta.b("archived"),
                    "deletedAt" to System.currentTimeMillis(), "messageCount" to s.messages.size, "size" to moved.length(),
                ))
            }
            ctx.reply(jsonOf("ok" to true))
        }
        app.get("/api/trash") { ctx -> ctx.reply(jsonOf("items" to synchronized(this) { trash() })) }
        app.post("/api/trash/restore") { ctx ->
            val file = ctx.jsonBody().s("file")
            val restored = synchronized(this) {
                val list = trash()
                val item = list.firstOrNull { it.s("file") == file || it.s("originalFile") == file } ?: throw Fail(404, "Fant ikke $file i papirkurven")
                File(item.s("file")).renameTo(File(item.s("originalFile")))
                saveTrash(list - item)
                item.s("originalFile")
            }
            ctx.reply(jsonOf("file" to restored))
        }
        app.delete("/api/trash") { ctx ->
            synchronized(this) {
                val list = trash()
                val item = list.firstOrNull { it.s("trashId") == ctx.param("id") } ?: throw Fail(404, "Fant ikke ${ctx.param("id")} i papirkurven")
                File(item.s("file")).delete()
                saveTrash(list - item)
            }
            ctx.reply(jsonOf("ok" to true))
        }

        app.get("/api/projects") { ctx ->
            val sessions = all()
            ctx.reply(jsonOf("projects" to projects().filter { !it.b("hidden") }.map { projectRow(it, sessions) }))
        }
        app.get("/api/projects/registry") { ctx ->
            val sessions = all()
            ctx.reply(jsonOf("projects" to projects().map { projectRow(it, sessions) }))
        }
        app.post("/api/projects/create") { ctx ->
            val body = ctx.jsonBody()
            val name = body.s("name").ifBlank { throw Fail(400, "Mangler navn") }
            val path = onDisk(body.s("path").ifBlank { File(onDisk(body.s("root").ifBlank { File(Config.disk, "projects").path }), name).path })
            path.mkdirs()
            val project = synchronized(this) { projectFor(path.path) ?: addProject(name, path.path, auto = false) }
            ctx.reply(jsonOf("project" to project))
        }
        app.post("/api/projects/rename") { ctx ->
            val body = ctx.jsonBody()
            synchronized(this) { editProject(body.s("id")) { it.addProperty("name", body.s("name")) } }
            ctx.reply(jsonOf("ok" to true))
        }
        app.post("/api/projects/hide") { ctx ->
            synchronized(this) { editProject(ctx.jsonBody().s("id")) { it.addProperty("hidden", true) } }
            ctx.reply(jsonOf("ok" to true))
        }
        app.post("/api/projects/unhide") { ctx ->
            synchronized(this) { editProject(ctx.jsonBody().s("id")) { it.addProperty("hidden", false) } }
            ctx.reply(jsonOf("ok" to true))
        }
        app.delete("/api/projects") { ctx ->
            synchronized(this) {
                val list = projects()
                val p = list.firstOrNull { it.s("id") == ctx.param("id") } ?: throw Fail(404, "Fant ikke prosjektet")
                if (ctx.param("physical") == "1") onDisk(p.s("path")).deleteRecursively()
                saveProjects(list - p)
            }
            ctx.reply(jsonOf("ok" to true))
        }
        app.post("/api/projects/move-session") { ctx ->
            val body = ctx.jsonBody()
            val p = projects().firstOrNull { it.s("id") == body.s("projectId") } ?: throw Fail(404, "Fant ikke prosjektet")
            val s = load(body.s("file"))
            s.meta.addProperty("cwd", p.s("path")); s.save()
            ctx.reply(jsonOf("ok" to true))
        }

        app.get("/api/folders/validate") { ctx ->
            val f = runCatching { onDisk(ctx.param("path")) }.getOrNull()
            ctx.reply(jsonOf("valid" to (f?.isDirectory == true), "path" to f?.path.orEmpty(), "name" to f?.name.orEmpty()))
        }
        app.get("/api/folders") { ctx ->
            val f = onDisk(ctx.param("path"))
            val dirs = f.listFiles { x -> x.isDirectory && !x.isHidden }.orEmpty().sortedBy { it.name.lowercase() }
            ctx.reply(jsonOf(
                "path" to f.path, "parent" to if (f == Config.disk) "" else f.parent,
                "dirs" to dirs.map { jsonOf("path" to it.path, "name" to it.name) },
            ))
        }
    }
}
