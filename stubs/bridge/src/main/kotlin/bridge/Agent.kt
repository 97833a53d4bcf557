/*
 * STAND-IN for the agent behind the PC-side bridge (see Main.kt). No model can be had, so a
 * prompt gets a reply computed from its text, streamed word by word as the events the app
 * handles: message_end (the user message), message_start, message_delta (thinking, then text),
 * message_end (the reply), prompt_result. Words in the prompt ask for the agent behaviour the
 * app's jobs rest on, in the plainest form the protocol allows:
 *   /tool     a tool call: `ls -la` run for real in the session's folder (tool_start, tool_end);
 *   /approve  the same tool call behind an approval request (ui_request "select" with the options
 *             Allow / Always allow / Deny, answered through POST /api/answer), unless the approval
 *             mode is "always"; ui_cancel follows once the request is answered or withdrawn;
 *   /ask      an ask request (ui_request "ask" with one question and its options);
 *   /todo     a todo list in the session state, its tasks done as the reply goes on.
 * A prompt sent while a reply runs is queued as a follow-up; abort stops the running reply;
 * regenerate cuts the session at the given message and answers the new text.
 */
package bridge

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.javalin.Javalin
import io.javalin.http.sse.SseClient
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

object Agent {
    private val models = listOf(
        jsonOf("id" to "echo-mini", "name" to "Echo Mini", "provider" to "standin", "reasoning" to false,
            "input" to listOf("text"), "contextWindow" to 32768, "maxTokens" to 4096, "api" to "standin", "cost" to jsonOf("total" to 0)),
        jsonOf("id" to "echo-vision", "name" to "Echo Vision", "provider" to "standin", "reasoning" to true,
            "input" to listOf("text", "image"), "contextWindow" to 131072, "maxTokens" to 8192, "api" to "standin",
            "cost" to jsonOf("total" to 0), "thinking" to "medium"),
        jsonOf("id" to "echo-max", "name" to "Echo Max", "provider" to "standin", "reasoning" to true,
            "input" to listOf("text", "image"), "contextWindow" to 200000, "maxTokens" to 16384, "api" to "standin", "cost" to jsonOf("total" to 0)),
    )

    private class Prompt(val text: String, val images: Int)

    /** The agent's state for one working folder. */
    private class Workspace(val cwd: String) {
        var session: Session? = null
        var model: JsonObject = models.first()
        @Volatile var streaming = false
        @Volatile var aborted = false
        var alwaysAllow = false
        var todo = JsonArray()
        var lastUsed = 0L
        val queue = ArrayDeque<Prompt>()
    }

    private val workspaces = ConcurrentHashMap<String, Workspace>()
    private val pending = ConcurrentHashMap<String, CompletableFuture<JsonObject>>()
    private val clients = CopyOnWriteArrayList<SseClient>()
    @Volatile private var active: Workspace? = null

    private fun ws(cwd: String): Workspace = workspaces.getOrPut(File(cwd).path) { Workspace(File(cwd).path) }

    fun attach(cwd: String, s: Session) = synchronized(this) {
        ws(cwd).session = s
        active = ws(cwd)
    }

    fun emit(event: JsonObject) {
        val data = gson.toJson(event)
        clients.forEach { c -> runCatching { c.sendEvent("message", data) }.onFailure { clients.remove(c) } }
    }

    fun state(cwd: String): JsonObject {
        val w = ws(cwd)
        val s = w.session
        val words = s?.messages?.sumOf { it.s("text").split(Regex("\\s+")).size } ?: 0
        val window = w.model.get("contextWindow").asInt
        return jsonOf(
            "sessionId" to s?.meta?.s("id").orEmpty(), "sessionFile" to s?.file?.path.orEmpty(), "sessionName" to s?.title.orEmpty(),
            "model" to w.model, "isStreaming" to w.streaming, "isCompacting" to false,
            "messageCount" to (s?.messages?.size ?: 0), "queuedMessageCount" to w.queue.size, "isSettled" to !w.streaming,
            "todoPhases" to w.todo, "tokensPerSecond" to if (w.streaming) 25.0 else null,
            "contextUsage" to jsonOf("tokens" to words, "contextWindow" to window, "percent" to 100.0 * words / window),
            "thinkingLevel" to w.model.s("thinking").ifBlank { "off" },
        )
    }

    private fun emitState(w: Workspace) = emit(jsonOf("type" to "state", "cwd" to w.cwd, "state" to state(w.cwd)))

    fun routes(app: Javalin) {
        app.sse("/api/events") { client ->
            client.keepAlive()
            clients += client
            client.onClose { clients.remove(client) }
            val w = active
            client.sendEvent("message", gson.toJson(jsonOf("type" to "hello", "cwd" to w?.cwd, "state" to w?.let { state(it.cwd) })))
        }
        Thread {
            while (true) {
                Thread.sleep(20_000)
                clients.forEach { c -> runCatching { c.sendComment("keep-alive") }.onFailure { clients.remove(c) } }
            }
        }.apply { isDaemon = true }.start()

        app.get("/api/state") { ctx -> ctx.reply(jsonOf("state" to state(onDisk(ctx.param("cwd")).path))) }
        app.get("/api/models") { ctx -> ctx.reply(jsonOf("models" to models)) }
        app.post("/api/model") { ctx ->
            val body = ctx.jsonBody()
            val model = models.firstOrNull { it.s("provider") == body.s("provider") && it.s("id") == body.s("modelId") }
                ?: throw Fail(404, "Ukjent modell: ${body.s("modelId")}")
            val w = ws(onDisk(body.s("cwd")).path)
            w.model = model
            w.session?.let { it.meta.addProperty("model", model.s("id")); it.save() }
            emitState(w)
            ctx.reply(jsonOf("model" to model))
        }
        app.get("/api/active") { ctx ->
            val w = active ?: throw Fail(404, "Ingen aktiv samtale")
            val s = w.session ?: throw Fail(404, "Ingen aktiv samtale")
            ctx.reply(jsonOf(
                "sessionFile" to s.file.path, "sessionId" to s.meta.s("id"), "cwd" to w.cwd, "streaming" to w.streaming,
                "lastUsed" to w.lastUsed, "source" to "bridge-runtime", "instanceId" to "standin", "reportedAt" to System.currentTimeMillis(),
            ))
        }
        app.post("/api/prompt") { ctx ->
            val body = ctx.jsonBody()
            val w = ws(onDisk(body.s("cwd")).path)
            synchronized(w) {
                val file = body.s("file")
                if (file.isNotBlank() && w.session?.file?.path != file) w.session = Sessions.load(file)
                if (w.session == null) w.session = Sessions.create(w.cwd)
                active = w
                w.queue.addLast(Prompt(body.s("text"), body.getAsJsonArray("images")?.size() ?: 0))
                if (w.streaming) emitState(w) else start(w)
            }
            ctx.reply(jsonOf("ok" to true))
        }
        app.post("/api/regenerate") { ctx ->
            val body = ctx.jsonBody()
            val w = ws(onDisk(body.s("cwd")).path)
            synchronized(w) {
                if (w.streaming) throw Fail(409, "Agenten svarer allerede")
                val s = body.s("file").takeIf { it.isNotBlank() }?.let { Sessions.load(it) } ?: w.session ?: throw Fail(400, "Ingen samtale")
                val cut = s.messages.indexOfFirst { it.s("id") == body.s("entryId") }
                if (cut < 0) throw Fail(404, "Fant ikke meldingen ${body.s("entryId")}")
                while (s.messages.size > cut) s.messages.removeAt(s.messages.lastIndex)
                s.save()
                w.session = s
                w.queue.addLast(Prompt(body.s("text"), 0))
                start(w)
            }
            ctx.reply(jsonOf("ok" to true))
        }
        app.post("/api/abort") { ctx ->
            val w = ws(onDisk(ctx.jsonBody().s("cwd")).path)
            w.aborted = true
            pending.values.forEach { it.complete(jsonOf("cancelled" to true)) }
            ctx.reply(jsonOf("ok" to true))
        }
        app.post("/api/answer") { ctx ->
            val body = ctx.jsonBody()
            val waiting = pending.remove(body.s("id")) ?: throw Fail(404, "Ingen forespørsel med id ${body.s("id")}")
            waiting.complete(body)
            ctx.reply(jsonOf("ok" to true))
        }
    }

    private fun start(w: Workspace) {
        val prompt = w.queue.removeFirst()
        w.streaming = true
        w.aborted = false
        Thread { runCatching { reply(w, prompt) }.onFailure { Log.add("agent: $it") }; finish(w) }.start()
    }

    private fun finish(w: Workspace) = synchronized(w) {
        w.streaming = false
        emitState(w)
        emit(jsonOf("type" to "session_settled", "cwd" to w.cwd))
        if (w.queue.isNotEmpty()) start(w)
    }

    private fun message(role: String, text: String, vararg extra: Pair<String, Any?>) =
        jsonOf("id" to newId(), "role" to role, "text" to text, "timestamp" to System.currentTimeMillis(), *extra)

    /** Waits for the app's answer to a ui_request; null when it was cancelled or the reply aborted. */
    private fun ask(w: Workspace, request: JsonObject): JsonObject? {
        val id = newId()
        val future = CompletableFuture<JsonObject>()
        pending[id] = future
        emit(request.apply { addProperty("type", "ui_request"); addProperty("id", id); addProperty("cwd", w.cwd) })
        val answer = runCatching { future.get(10, TimeUnit.MINUTES) }.getOrNull()
        pending.remove(id)
        // Answered, cancelled or withdrawn: the app clears the request (and the task's buttons).
        emit(jsonOf("type" to "ui_cancel", "cwd" to w.cwd, "id" to id))
        return answer?.takeUnless { it.b("cancelled") || w.aborted }
    }

    private fun reply(w: Workspace, prompt: Prompt) {
        val s = w.session!!
        w.lastUsed = System.currentTimeMillis()
        val user = message("user", prompt.text, "images" to prompt.images)
        synchronized(s) { s.messages += user; if (s.title.isBlank()) s.meta.addProperty("title", prompt.text.take(40)); s.save() }
        emit(jsonOf("type" to "message_end", "cwd" to w.cwd, "messageId" to user.s("id"), "message" to user))
        val words = prompt.text.split(Regex("\\s+")).filter { it.isNotBlank() }
        if ("/todo" in words) {
            w.todo = toJson(listOf(jsonOf("name" to "Svar", "tasks" to listOf(
                jsonOf("content" to "Les spørsmålet", "status" to "completed"),
                jsonOf("content" to "Skriv svaret", "status" to "in_progress"),
            )))).asJsonArray
        }
        emitState(w)

        val id = newId()
        emit(jsonOf("type" to "message_start", "cwd" to w.cwd, "role" to "assistant", "messageId" to id))
        val thinking = "The prompt has ${words.size} words."
        emit(jsonOf("type" to "message_delta", "cwd" to w.cwd, "messageId" to id, "kind" to "thinking", "delta" to thinking))

        val toolCalls = JsonArray()
        val notes = mutableListOf<String>()
        if ("/ask" in words) {
            val answer = ask(w, jsonOf("method" to "ask", "title" to "Et spørsmål", "questions" to listOf(jsonOf(
                "id" to "colour", "question" to "Which colour?", "header" to "Colour", "multi" to false,
                "options" to listOf(jsonOf("label" to "Red", "description" to "warm"), jsonOf("label" to "Blue", "description" to "cold")),
            ))))
            val chosen = answer?.getAsJsonArray("answers")?.flatMap { a -> a.asJsonObject.getAsJsonArray("selectedOptions").map { it.asString } }
            notes += if (chosen == null) "You did not answer." else "You chose ${chosen.joinToString().ifBlank { "nothing" }}."
        }
        if ("/tool" in words || "/approve" in words) {
            val allowed = when {
                "/approve" !in words || w.alwaysAllow || Config.approvalMode == "always" -> true
                else -> {
                    val answer = ask(w, jsonOf("method" to "select", "title" to "Kjøre en kommando?", "message" to "ls -la",
                        "options" to listOf("Allow", "Always allow", "Deny")))
                    val choice = answer?.s("value").orEmpty()
                    if (choice == "Always allow") w.alwaysAllow = true
                    choice == "Allow" || choice == "Always allow" || answer?.b("confirmed") == true
                }
            }
            val callId = newId()
            val args = jsonOf("command" to "ls -la")
            emit(jsonOf("type" to "tool_start", "cwd" to w.cwd, "toolCallId" to callId, "toolName" to "bash", "args" to args, "intent" to "List the folder"))
            val (output, error) = if (allowed) Machine.run(listOf("bash", "-lc", "ls -la"), File(w.cwd), 30).let { it.first to (it.second != 0) }
            else "Denied by the user" to true
            emit(jsonOf("type" to "tool_end", "cwd" to w.cwd, "toolCallId" to callId, "toolName" to "bash", "isError" to error, "result" to output))
            toolCalls.add(jsonOf("id" to callId, "name" to "bash", "arguments" to args, "state" to if (error) "error" else "done", "result" to output, "isError" to error))
            notes += if (allowed) "The folder has ${output.lines().size - 1} lines of listing." else "The command was denied."
        }

        val images = if (prompt.images > 0) " and ${prompt.images} image(s)" else ""
        val text = "${w.model.s("name")} got ${words.size} word(s)$images: «${prompt.text.take(200)}». " + notes.joinToString(" ")
        val sent = StringBuilder()
        for (piece in Regex("\\S+\\s*").findAll(text).map { it.value }) {
            if (w.aborted) break
            sent.append(piece)
            emit(jsonOf("type" to "message_delta", "cwd" to w.cwd, "messageId" to id, "kind" to "text", "delta" to piece))
            Thread.sleep(60)
        }
        if ("/todo" in words) {
            w.todo = toJson(listOf(jsonOf("name" to "Svar", "tasks" to listOf(
                jsonOf("content" to "Les spørsmålet", "status" to "completed"),
                jsonOf("content" to "Skriv svaret", "status" to "completed"),
            )))).asJsonArray
        }
        val status = if (w.aborted) "aborted" else "done"
        val reply = message("assistant", sent.toString().trim(), "thinking" to thinking, "toolCalls" to toolCalls,
            "model" to w.model.s("id"), "status" to if (w.aborted) "stopped" else "done",
            "usage" to jsonOf("input" to words.size, "output" to sent.split(' ').size, "totalTokens" to words.size + sent.split(' ').size, "cost" to jsonOf("total" to 0)))
        reply.addProperty("id", id)
        synchronized(s) { s.messages += reply; s.save() }
        emit(jsonOf("type" to "message_end", "cwd" to w.cwd, "messageId" to id, "message" to reply))
        emit(jsonOf("type" to "prompt_result", "cwd" to w.cwd, "status" to status))
    }
}
