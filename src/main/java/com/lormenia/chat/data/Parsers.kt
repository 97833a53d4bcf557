package com.lormenia.chat.data

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Converts raw OMP JSON objects into domain models. Missing or blank fields fall back
 * to defaults instead of failing.
 */
object Parsers {

    fun project(json: JsonObject): Project {
        val path = str(json, "path")
        return Project(
            id = str(json, "id"),
            path = path,
            name = str(json, "name").ifBlank { path.substringAfterLast('\\').substringAfterLast('/') },
            sessionCount = int(json, "sessionCount"),
            lastActive = long(json, "lastActive"),
            exists = json["exists"]?.let { it.isJsonPrimitive && it.asBoolean } ?: true,
            hidden = bool(json, "hidden"),
            createdAt = long(json, "createdAt"),
            auto = bool(json, "auto")
        )
    }

    fun session(json: JsonObject): SessionSummary = SessionSummary(
        id = str(json, "id"),
        file = str(json, "file"),
        cwd = str(json, "cwd"),
        title = str(json, "title").ifBlank { "Ny samtale" },
        model = str(json, "model"),
        messageCount = int(json, "messageCount"),
        toolCount = int(json, "toolCount"),
        updatedAt = long(json, "updatedAt"),
        archived = bool(json, "archived"),
        projectId = str(json, "projectId").ifBlank { "" }
    )

    fun trashItem(json: JsonObject): TrashItem = TrashItem(
        trashId = str(json, "trashId"),
        file = str(json, "file"),
        originalFile = str(json, "originalFile"),
        originalDir = str(json, "originalDir"),
        sessionId = str(json, "sessionId"),
        cwd = str(json, "cwd"),
        title = str(json, "title").ifBlank { "Ny samtale" },
        archived = bool(json, "archived"),
        deletedAt = long(json, "deletedAt"),
        messageCount = int(json, "messageCount"),
        size = long(json, "size")
    )

    fun model(json: JsonObject): ModelInfo {
        // Only primitive entries are kept, as strings, so object or array entries in "input" are
        // dropped instead of failing the parse.
        val input = buildList {
            arr(json, "input").forEach { el ->
                (if (el.isJsonPrimitive) el.asString else null)?.let { add(it) }
            }
        }
        return ModelInfo(
            id = str(json, "id"),
            name = str(json, "name").ifBlank { str(json, "id") },
            provider = str(json, "provider"),
            reasoning = bool(json, "reasoning"),
            input = input,
            contextWindow = json["contextWindow"]?.let { if (it.isJsonPrimitive) int(json, "contextWindow") else null },
            maxTokens = json["maxTokens"]?.let { if (it.isJsonPrimitive) int(json, "maxTokens") else null },
            api = str(json, "api"),
            costTotal = obj(json, "cost")?.let { dbl(it, "total") },
            thinking = str(json, "thinking")
        )
    }

    fun usage(json: JsonObject?): Usage? {
        // A null input gives a null result, so a message without a "usage" object carries no Usage
        // at all.
        if (json == null) return null
        val cost = obj(json, "cost")?.let { dbl(it, "total") } ?: 0.0
        return Usage(
            input = int(json, "input"),
            output = int(json, "output"),
            total = int(json, "totalTokens").let { if (it != 0) it else int(json, "input") + int(json, "output") },
            cost = cost
        )
    }

    fun toolCall(json: JsonObject): ToolCallInfo = ToolCallInfo(
        id = str(json, "id"),
        name = str(json, "name"),
        args = json["arguments"]?.toString() ?: "",
        state = str(json, "state").ifBlank { "queued" },
        result = str(json, "result"),
        isError = bool(json, "isError")
    )

    fun message(json: JsonObject): ChatMessage {
        // Structured tool calls as the backend normally reports them.
        val structured = arr(json, "toolCalls").mapNotNull { it.asObjectOrNull()?.let(::toolCall) }
        var text = str(json, "text")

        // A model that does not support function calling can instead *print* the call as
        // JSON in a fence — `{"name": "...", "arguments": {...}}`. Surface such a message
        // as a real tool card showing its arguments, rather than a raw-JSON bubble. The
        // bubble's text is then cleared so only the card shows.
        var calls = structured
        // The printed-call check runs only when the backend reported no structured calls, so real
        // calls are never replaced.
        if (str(json, "role") == "assistant" && structured.isEmpty()) {
            val printed = inlineToolCall(text)
            if (printed != null) {
                calls = listOf(printed)
                // The text is cleared only after a call has been found, so ordinary replies keep
                // their text.
                text = ""
            }
        }

        return ChatMessage(
            id = str(json, "id"),
            parentId = str(json, "parentId"),
            role = str(json, "role"),
            text = text,
            thinking = str(json, "thinking"),
            toolCalls = calls,
            toolCallId = str(json, "toolCallId"),
            toolName = str(json, "toolName"),
            isError = bool(json, "isError"),
            timestamp = long(json, "timestamp"),
            model = str(json, "model"),
            status = str(json, "status").ifBlank { "done" },
            images = int(json, "images"),
            usage = usage(obj(json, "usage")),
            error = str(json, "error")
        )
    }

    /**
     * If an assistant message body is itself a printed tool call — a fenced (or bare)
     * `{"name": "...", "arguments": {...}}` object, i.e. a model that can't do native
     * function calling printing what it would have called a tool with — turn it into a
     * tool-call card showing its arguments. Returns null if it isn't one.
     */
    private fun inlineToolCall(text: String): ToolCallInfo? {
        // The text is trimmed before the fence is stripped, so surrounding whitespace or newlines
        // do not stop detection.
        val body = stripCodeFence(text.trim())
        if (!body.startsWith("{") || !body.endsWith("}")) return null
        val parsed = try {
            JsonParser.parseString(body).asJsonObject
        } catch (e: Exception) {
            return null
        }
        val name = str(parsed, "name")
        // "arguments" is checked first and "input" second, and a call with neither is rejected
        // before the name is checked.
        val args = parsed["arguments"] ?: parsed["input"] ?: return null
        if (name.isBlank()) return null
        return ToolCallInfo(
            id = "printed-$name-${body.hashCode()}",
            name = name,
            args = args.toString(),
            state = "unparsed"
        )
    }

    private fun stripCodeFence(text: String): String {
        if (!text.startsWith("```")) return text
        val afterOpen = text.removePrefix("```")
        // For "```json\n{...}\n```" this gives "{...}\n```", and without a newline the whole text
        // after the fence is kept.
        val body = afterOpen.substringAfter('\n', afterOpen) // drop optional language tag
        // Dropping the closing fence and trimming turns "{...}\n```" into "{...}".
        return (if (body.endsWith("```")) body.dropLast(3) else body).trim()
    }

    fun state(json: JsonObject?): ChatState {
        // A null state gives a default ChatState, not null, so callers always get a value.
        if (json == null) return ChatState()
        return ChatState(
            sessionId = str(json, "sessionId"),
            sessionFile = str(json, "sessionFile"),
            sessionName = str(json, "sessionName"),
            model = obj(json, "model")?.let { model(it) },
            isStreaming = bool(json, "isStreaming"),
            isCompacting = bool(json, "isCompacting"),
            messageCount = int(json, "messageCount"),
            queuedMessageCount = int(json, "queuedMessageCount"),
            isSettled = bool(json, "isSettled"),
            todoPhases = arr(json, "todoPhases").mapNotNull { it.asObjectOrNull()?.let(::todoPhase) },
            tokensPerSecond = json["tokensPerSecond"]?.let { if (it.isJsonPrimitive) dbl(json, "tokensPerSecond") else null },
            contextTokens = obj(json, "contextUsage")?.let { int(it, "tokens") } ?: 0,
            contextWindow = obj(json, "contextUsage")?.let { int(it, "contextWindow") } ?: 0,
            contextPercent = obj(json, "contextUsage")?.let { dbl(it, "percent") } ?: 0.0,
            thinkingLevel = str(json, "thinkingLevel")
        )
    }

    fun todoPhase(json: JsonObject): TodoPhase {
        val name = str(json, "name")
        // Tasks that are not JSON objects are skipped, and a phase with no "tasks" array has an
        // empty task list.
        val tasks = arr(json, "tasks").mapNotNull { it.asObjectOrNull()?.let(::todoTask) }
        return TodoPhase(name, tasks)
    }

    fun todoTask(json: JsonObject): TodoTask = TodoTask(
        content = str(json, "content"),
        status = str(json, "status").ifBlank { "pending" },
        blocker = str(json, "blocker")
    )

    fun uiRequest(json: JsonObject): UiRequest = UiRequest(
        id = str(json, "id"),
        method = str(json, "method"),
        title = str(json, "title"),
        message = str(json, "message"),
        options = arr(json, "options").mapNotNull { el ->
            (if (el.isJsonPrimitive) el.asString else null)
        },
        questions = arr(json, "questions").mapNotNull { q ->
            val o = q.asObjectOrNull() ?: return@mapNotNull null
            AskQuestion(
                id = str(o, "id"),
                question = str(o, "question"),
                header = str(o, "header"),
                multi = bool(o, "multi"),
                options = arr(o, "options").mapNotNull { oe ->
                    val oo = oe.asObjectOrNull() ?: return@mapNotNull null
                    // Each option is built from its label and description, in that order.
                    AskOption(str(oo, "label"), str(oo, "description"))
                }
            )
        },
        placeholder = str(json, "placeholder"),
        prefill = str(json, "prefill"),
        cwd = str(json, "cwd")
    )
}
