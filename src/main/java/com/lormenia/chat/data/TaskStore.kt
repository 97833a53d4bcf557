/*
 * Keeps a per-PC list of task records, newest first, and updates it from incoming task events. The
 * first event for a PC loads its list from SharedPreferences into an in-memory cache. Each event
 * that touches a task is then applied, the whole list is rewritten as one JSON string, and every
 * listener gets a fresh copy. Reads fall back to stored data for PCs that have had no event yet.
 */
package com.lormenia.chat.data

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * Tracks all tasks (sessions) across all PCs.
 * Persists to SharedPreferences per PC.
 */
class TaskStore(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    /**
     * Filled only by handle; tasksFor does not put loaded lists here, so reads before a PC's first
     * event parse stored JSON on every call.
     */
    private val _tasks = mutableMapOf<String, MutableList<TaskInfo>>() // pcId → tasks
    /**
     * Called synchronously, in the order they were added, after each saved change.
     */
    private val _listeners = mutableListOf<(pcId: String, tasks: List<TaskInfo>) -> Unit>()

    /**
     * Returns a copy, so callers cannot change the cached list.
     */
    fun tasksFor(pcId: String): List<TaskInfo> = _tasks[pcId]?.toList() ?: load(pcId)

    fun tasksForAll(pcIds: List<String>): List<TaskInfo> {
        // An empty pcIds list reads the "default" PC. The merged tasks are sorted by startedAt,
        // largest first, so tasks from different PCs interleave by start time.
        return pcIds.ifEmpty { listOf("default") }.flatMap { tasksFor(it) }
            .sortedByDescending { it.startedAt }
    }

    fun addListener(l: (pcId: String, tasks: List<TaskInfo>) -> Unit) { _listeners.add(l) }
    /**
     * Removal matches by equality, so callers must pass the same lambda instance they added.
     */
    fun removeListener(l: (pcId: String, tasks: List<TaskInfo>) -> Unit) { _listeners.remove(l) }

    private fun notify(pcId: String) {
        // A PC with no cached list reports an empty list.
        val tasks = _tasks[pcId]?.toList() ?: emptyList()
        for (l in _listeners) l(pcId, tasks)
    }

    /** Process a task event, then persist and notify listeners if anything was applied. */
    fun handle(pcId: String, event: TaskEvent) {
        // Blank ids are ignored, so no cache entry or preferences key is ever made for them.
        if (pcId.isBlank()) return
        // Loads from storage only on the first event for this PC; later events change the cached
        // list in place.
        val tasks = _tasks.getOrPut(pcId) { load(pcId).toMutableList() }

        when (event) {
            is TaskEvent.Started -> {
                // Only add if no running session with this ID exists
                if (tasks.none { it.sessionId == event.sessionId && it.state == TaskState.RUNNING }) {
                    // Inserting at index 0 keeps the list newest first, which trim depends on. A
                    // duplicate Started for a running session adds nothing, but the list is still
                    // saved and listeners notified.
                    tasks.add(0, TaskInfo(
                        sessionId = event.sessionId, sessionTitle = event.title.ifBlank { "Sesjon" },
                        pcId = pcId, modelName = event.modelName, cwd = event.cwd,
                        state = TaskState.RUNNING, activityLog = listOf("Startet")
                    ))
                    // With MAX_TASKS 50, adding a 51st task drops the oldest one at the end.
                    trim(tasks)
                }
            }
            is TaskEvent.Activity -> {
                // Each per-session branch below that returns early skips save and notify, so
                // events for unknown or finished sessions leave no trace.
                val idx = tasks.indexOfFirst { it.sessionId == event.sessionId && it.state == TaskState.RUNNING }
                if (idx < 0) return
                tasks[idx] = tasks[idx].copy(
                    lastActivity = event.text,
                    activityLog = (tasks[idx].activityLog + event.text).takeLast(50)
                )
            }
            is TaskEvent.ToolStarted -> {
                val idx = tasks.indexOfFirst { it.sessionId == event.sessionId && it.state == TaskState.RUNNING }
                if (idx < 0) return
                val tool = TaskToolCall(name = event.name, args = event.args)
                tasks[idx] = tasks[idx].copy(
                    lastActivity = "Verktøy: ${event.name}",
                    tools = tasks[idx].tools + tool,
                    activityLog = (tasks[idx].activityLog + "▶ ${event.name}").takeLast(50)
                )
            }
            is TaskEvent.ToolEnded -> {
                val idx = tasks.indexOfFirst { it.sessionId == event.sessionId && it.state == TaskState.RUNNING }
                if (idx < 0) return
                val t = tasks[idx]
                val tools = t.tools.map {
                    // Every open call with this name is closed, not only the latest. With two
                    // unfinished calls of the same tool, one ToolEnded closes both.
                    if (it.name == event.name && it.endedAt == 0L)
                        // Stored results are cut to 200 characters.
                        it.copy(result = event.result.take(200), isError = event.isError, endedAt = System.currentTimeMillis())
                    else it
                }
                tasks[idx] = t.copy(
                    lastActivity = if (event.isError) "Feil: ${event.name}" else "Ferdig: ${event.name}",
                    tools = tools,
                    activityLog = (t.activityLog + if (event.isError) "✗ ${event.name}" else "✓ ${event.name}").takeLast(50)
                )
            }
            is TaskEvent.FileChanged -> {
                val idx = tasks.indexOfFirst { it.sessionId == event.sessionId && it.state == TaskState.RUNNING }
                if (idx < 0) return
                // Paths are kept once each; a repeat still leads to a save and notify.
                if (event.path !in tasks[idx].filesChanged) {
                    tasks[idx] = tasks[idx].copy(
                        filesChanged = tasks[idx].filesChanged + event.path
                    )
                }
            }
            is TaskEvent.Completed -> {
                val idx = tasks.indexOfFirst { it.sessionId == event.sessionId && it.state == TaskState.RUNNING }
                if (idx < 0) return
                tasks[idx] = tasks[idx].copy(
                    state = TaskState.DONE, endedAt = System.currentTimeMillis(),
                    lastActivity = "Fullført", activityLog = (tasks[idx].activityLog + "✓ Fullført").takeLast(50)
                )
            }
            is TaskEvent.Failed -> {
                // Unlike the other branches, this one matches a task in any state, taking the
                // first, which is the newest. A session that already finished can therefore be
                // switched to FAILED.
                val idx = tasks.indexOfFirst { it.sessionId == event.sessionId }
                if (idx < 0) return
                tasks[idx] = tasks[idx].copy(
                    state = TaskState.FAILED, endedAt = System.currentTimeMillis(),
                    lastActivity = "Feilet", error = event.error,
                    activityLog = (tasks[idx].activityLog + "✗ ${event.error}").takeLast(50)
                )
            }
            is TaskEvent.Cancelled -> {
                val idx = tasks.indexOfFirst { it.sessionId == event.sessionId && it.state == TaskState.RUNNING }
                if (idx < 0) return
                // No activity log line is added here, unlike completion and failure.
                tasks[idx] = tasks[idx].copy(
                    state = TaskState.CANCELLED, endedAt = System.currentTimeMillis(),
                    lastActivity = "Avbrutt"
                )
            }
            is TaskEvent.ConnectionLost -> {
                // Mark all running tasks as unknown
                for (i in tasks.indices) {
                    // Once a task is UNKNOWN, the running-only branches ignore it; only Failed,
                    // ApprovalRequest and ApprovalResolved can still change it.
                    if (tasks[i].state == TaskState.RUNNING)
                        tasks[i] = tasks[i].copy(state = TaskState.UNKNOWN, lastActivity = "Mistet tilkobling")
                }
            }
            is TaskEvent.ConnectionRestored -> { /* no-op */ }
            is TaskEvent.ApprovalRequest -> {
                // Prefer the matching session, otherwise the first running task
                val idx = tasks.indexOfFirst { it.sessionId == event.sessionId }
                    .takeIf { it >= 0 } ?: tasks.indexOfFirst { it.state == TaskState.RUNNING }
                // Reached only when the session is not found and no task is running.
                if (idx < 0) return
                tasks[idx] = tasks[idx].copy(
                    lastActivity = "Venter på godkjenning", pendingApproval = event.request
                )
            }
            is TaskEvent.ApprovalResolved -> {
                // Clears the request on every entry with this session id, whatever its state.
                for (i in tasks.indices) {
                    if (tasks[i].sessionId == event.sessionId)
                        tasks[i] = tasks[i].copy(pendingApproval = null)
                }
            }
        }
        // Saving comes before notifying, so listeners run after the write has been started.
        // ConnectionRestored also reaches this point and rewrites the same list.
        save(pcId, tasks)
        notify(pcId)
    }

    /** Marks the running task of the given session as cancelled. */
    fun cancel(pcId: String, sessionId: String) {
        // Goes through handle, so a session that is not running is left unchanged and nothing is
        // saved.
        handle(pcId, TaskEvent.Cancelled(sessionId))
    }

    private fun trim(tasks: MutableList<TaskInfo>) {
        // Clearing the subList view removes those entries from the backing list.
        if (tasks.size > MAX_TASKS) tasks.subList(MAX_TASKS, tasks.size).clear()
    }

    private fun load(pcId: String): List<TaskInfo> {
        // A missing key yields an empty array, so a new PC starts with no tasks.
        val json = prefs.getString(key(pcId), "[]") ?: "[]"
        val list = mutableListOf<TaskInfo>()
        // Any parse error stops reading but keeps the tasks already added. An unknown state name
        // makes valueOf throw and ends the loop in the same way.
        runCatching {
            val arr = JSONArray(json)
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                val tools = mutableListOf<TaskToolCall>()
                val tArr = o.optJSONArray("tools")
                if (tArr != null) for (j in 0 until tArr.length()) {
                    val t = tArr.optJSONObject(j) ?: continue
                    tools.add(TaskToolCall(
                        name = t.optString("name"), args = t.optString("args"),
                        result = t.optString("result"), isError = t.optBoolean("isError"),
                        startedAt = t.optLong("startedAt"), endedAt = t.optLong("endedAt")
                    ))
                }
                val files = mutableListOf<String>()
                val fArr = o.optJSONArray("files")
                if (fArr != null) for (j in 0 until fArr.length()) files.add(fArr.optString(j))
                val logs = mutableListOf<String>()
                val lArr = o.optJSONArray("logs")
                if (lArr != null) for (j in 0 until lArr.length()) logs.add(lArr.optString(j))
                list.add(TaskInfo(
                    id = o.optString("id").ifBlank { UUID.randomUUID().toString() },
                    sessionId = o.optString("sessionId"), sessionTitle = o.optString("sessionTitle"),
                    pcId = pcId, modelName = o.optString("modelName"), cwd = o.optString("cwd"),
                    state = TaskState.valueOf(o.optString("state", "DONE")),
                    startedAt = o.optLong("startedAt"), endedAt = o.optLong("endedAt"),
                    lastActivity = o.optString("lastActivity"), error = o.optString("error"),
                    tools = tools, filesChanged = files, activityLog = logs
                ))
            }
        }
        return list
    }

    /**
     * pendingApproval is not written, so a pending approval is not kept across loads.
     */
    private fun save(pcId: String, tasks: List<TaskInfo>) {
        val arr = JSONArray()
        for (t in tasks) {
            val o = JSONObject()
            o.put("id", t.id); o.put("sessionId", t.sessionId); o.put("sessionTitle", t.sessionTitle)
            o.put("modelName", t.modelName); o.put("cwd", t.cwd); o.put("state", t.state.name)
            o.put("startedAt", t.startedAt); o.put("endedAt", t.endedAt)
            o.put("lastActivity", t.lastActivity); o.put("error", t.error)
            val tArr = JSONArray()
            for (tool in t.tools) {
                val to = JSONObject(); to.put("name", tool.name); to.put("args", tool.args)
                to.put("result", tool.result); to.put("isError", tool.isError)
                to.put("startedAt", tool.startedAt); to.put("endedAt", tool.endedAt)
                tArr.put(to)
            }
            o.put("tools", tArr)
            val fArr = JSONArray(); for (f in t.filesChanged) fArr.put(f); o.put("files", fArr)
            val lArr = JSONArray(); for (l in t.activityLog) lArr.put(l); o.put("logs", lArr)
            arr.put(o)
        }
        // apply() writes in the background; the full list is rewritten on every handled event.
        prefs.edit().putString(key(pcId), arr.toString()).apply()
    }

    /**
     * Listeners are not notified. The next tasksFor or handle call for this PC reads the now empty
     * storage.
     */
    fun clear(pcId: String) { _tasks.remove(pcId); prefs.edit().remove(key(pcId)).apply() }

    /**
     * One preferences entry per PC, so PCs never share stored lists.
     */
    private fun key(pcId: String) = "tasks_$pcId"
    companion object {
        private const val PREFS = "omp_tasks"
        /**
         * Limit used by trim; it applies to each PC's list separately.
         */
        private const val MAX_TASKS = 50
    }
}
