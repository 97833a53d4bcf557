package com.lormenia.chat.data

import com.google.gson.JsonObject
import java.io.IOException
import kotlinx.coroutines.delay

class FileManagerRepository {
    suspend fun pcStat(path: String): Result<FsEntry> = runCatching {
        val res = apiJson("GET", "/api/fs/tree?path=${enc(path)}", null, timeoutSeconds = 45)
        // A blank name falls back to the last segment of the given path.
        FsEntry(
            str(res, "name").ifBlank { FsPaths.fileName(path) },
            str(res, "type") == "dir",
            long(res, "size"),
            long(res, "mtime"),
        )
    }

    suspend fun pcMkdir(path: String): Result<Unit> = runCatching {
        apiJson(
            "POST", "/api/fs/mkdir",
            JsonObject().apply { addProperty("path", path) },
            timeoutSeconds = 60,
        )
        Unit
    }

    suspend fun pcRename(from: String, to: String): Result<Unit> = runCatching {
        apiJson(
            "POST", "/api/fs/rename",
            JsonObject().apply {
                addProperty("from", from)
                addProperty("to", to)
            },
            timeoutSeconds = 60,
        )
        Unit
    }

    suspend fun pcDelete(paths: List<String>): Result<Unit> = runCatching {
        // Deletes go one by one; a failure leaves earlier paths already deleted.
        for (p in paths) {
            apiJson(
                "POST", "/api/fs/delete",
                JsonObject().apply { addProperty("path", p) },
                timeoutSeconds = 600,
            )
        }
        Unit
    }

    /** POST copy/move gir en jobb-id; deretter POST fs/job { id } til stage done/error/cancelled. */
    suspend fun pcCopyMove(from: List<String>, toDir: String, cut: Boolean): Result<Unit> = runCatching {
        // Sources run one at a time; one failure stops the rest, while earlier ones stay copied or
        // moved.
        for (src in from) {
            val body = JsonObject().apply {
                addProperty("from", src)
                addProperty("to", toDir)
            }
            val endpoint = if (cut) "/api/fs/move" else "/api/fs/copy"
            val res = apiJson("POST", endpoint, body, timeoutSeconds = 60)
            val id = str(res, "id")
            // A blank id means there is nothing to wait for, so the copy or move counts as
            // finished.
            if (id.isNotBlank()) {
                awaitFsJob(id)
            }
        }
        Unit
    }

    // Poller jobben hvert 300 ms i opptil 15 minutter.
    private suspend fun awaitFsJob(id: String) {
        // 15 minutes is 15 × 60 × 1000 = 900,000 ms; after that the job counts as failed even if
        // the server still runs it.
        val deadline = System.currentTimeMillis() + 15 * 60 * 1000L
        while (System.currentTimeMillis() < deadline) {
            val res = apiJson(
                "POST", "/api/fs/job",
                JsonObject().apply { addProperty("id", id) },
                timeoutSeconds = 30,
            )
            // A missing "job" object gives a blank stage, so polling continues.
            val job = res.getAsJsonObject("job") ?: JsonObject()
            // Any other stage, blank included, keeps polling.
            when (str(job, "stage")) {
                "done" -> return
                "error" -> throw IOException(str(job, "error").ifBlank { "Kopieringen feilet" })
                "cancelled" -> throw IOException("Kopieringen ble avbrutt")
            }
            delay(300)
        }
        throw IOException("Kopieringen tok for lang tid")
    }

    companion object
}
