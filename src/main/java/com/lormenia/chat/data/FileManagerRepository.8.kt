package com.lormenia.chat.data

import android.content.Context
import android.net.Uri
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Locale
import kotlin.math.max
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink

class FileManagerRepository(private val ctx: Context) {
    private val settings = SettingsStore(ctx)

    private val _transfers = MutableStateFlow<List<TransferItem>>(emptyList())
    val transfers: StateFlow<List<TransferItem>> = _transfers.asStateFlow()

    companion object

    private fun uploadRunResult(
        contentLength: Long, remoteSha: String, shaMatches: Boolean, localSha: String, it: TransferItem
    ): TransferItem {
        return it.copy(
            state = TransferState.DONE,
            sizeBytes = if (contentLength > 0) contentLength else it.sizeBytes,
            bytesDone = contentLength,
            bytesPerSec = 0L,
            sha256 = localSha,
            verified = shaMatches,
            error = when {
                remoteSha.isBlank() -> "Kunne ikke verifisere SHA-256"
                !shaMatches -> "SHA-256 stemte ikke med PC-en"
                else -> ""
            },
        )
    }

    private data class UploadStatus(val tmpSize: Long, val finalExists: Boolean, val finalSize: Long)

    /**
     * Any failure reads as nothing uploaded and no final file, so the upload starts from zero.
     */
    private suspend fun uploadStatus(dir: String, filename: String): UploadStatus = runCatching {
        val j = apiJson("GET", "/api/files/upload-status?path=${enc(dir)}&name=${enc(filename)}", null, 45L)
        UploadStatus(j.long("size"), j.bool("finalExists"), j.long("finalSize"))
    }.getOrDefault(UploadStatus(0L, false, 0L))

    private suspend fun ensurePcDir(dir: String) {
        if (dir.isBlank()) return
        val made = pcMkdir(dir)
        if (made.isSuccess) return
        val msg = made.exceptionOrNull()?.message.orEmpty()
        // A 409 or "already exists" message counts as success. Otherwise the directory still
        // counts as present if a stat finds it.
        if (msg.contains("409") || msg.contains("Finnes allerede", true)) return
        val stat = pcStat(dir)
        if (stat.isFailure) throw made.exceptionOrNull() ?: IOException("Klarte ikke opprette mappen")
    }

    /**
     * For example, "bytes 100-199/500" gives 100. A blank or non-matching header gives null.
     */
    private fun parseRangeStart(contentRange: String?): Long? {
        if (contentRange.isNullOrBlank()) return null
        return Regex("bytes\\s+(\\d+)-").find(contentRange)?.groupValues?.get(1)?.toLongOrNull()
    }

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    private fun joinUrl(path: String): String =
        settings.baseUrl().trimEnd('/') + path

    private fun Request.Builder.authHeader(): Request.Builder {
        settings.token()?.let { header("Authorization", "Bearer $it") }
        return this
    }

    private fun bridgeError(code: Int, body: String): String {
        val j = parseJson(body)
        val err = j.str("error")
        return err.ifBlank { "HTTP $code" }
    }

    /**
     * Blank, invalid or non-object bodies all give an empty object, so callers never get an
     * exception.
     */
    private fun parseJson(body: String): JsonObject = runCatching {
        if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
    }.getOrDefault(JsonObject())

    /**
     * Returns "" when there is no Uri, the stream cannot be opened, or reading fails. Otherwise it
     * returns 64 lowercase hex characters.
     */
    private fun sha256Of(src: Uri?): String {
        if (src == null) return ""
        return try {
            val md = MessageDigest.getInstance("SHA-256")
            ctx.contentResolver.openInputStream(src)?.use { stream ->
                val buf = ByteArray(256 * 1024)
                while (true) {
                    val n = stream.read(buf); if (n < 0) break
                    md.update(buf, 0, n)
                }
            } ?: return ""
            md.digest().joinToString("") { "%02x".format(Locale.ROOT, it) }
        } catch (e: Throwable) { "" }
    }

    // ── Overføringer ─────────────────────────────────────────────────────
    private class PausedTransfer(val done: Long) : IOException("pause")

    private inner class UploadBody(
        private val context: Context,
        private val src: Uri,
        private val offset: Long,
        private val total: Long,
        private val id: Long,
    ) : RequestBody() {
        override fun contentType(): MediaType = "application/octet-stream".toMediaType()
        override fun contentLength(): Long = if (total <= 0L) -1L else max(0L, total - offset)
        /**
         * Bytes already on the PC are skipped, so the body carries only the remainder and the
         * length matches. An unknown total (0 or less) gives -1, so OkHttp streams the body with
         * no fixed length.
         */
        override fun writeTo(sink: BufferedSink) {
            val input = context.contentResolver.openInputStream(src) ?: throw IOException("Klarte ikke åpne filen på telefonen")
            input.use { stream ->
                var skipped = 0L
                val skipBuf = ByteArray(64 * 1024)
                // Skipping stops early if the file ends before offset, and the rest is sent from
                // wherever reading stopped.
                while (skipped < offset) {
                    val n = stream.read(skipBuf, 0, minOf(skipBuf.size.toLong(), offset - skipped).toInt())
                    if (n < 0) break
                    skipped += n.toLong()
                }
                // Counting starts at offset, so bytesDone is progress through the whole file, not
                // just this request.
                var written = offset
                val buf = ByteArray(256 * 1024)
                var lastEmit = System.nanoTime()
                var lastBytes = written
                while (true) {
                    // Both cancel and pause abort the write with the byte position reached, which
                    // ends the request mid-body.
                    if (isCancelled(id)) throw PausedTransfer(written)
                    if (isPaused(id)) throw PausedTransfer(written)
                    val n = stream.read(buf)
                    if (n < 0) break
                    sink.write(buf, 0, n)
                    written += n.toLong()
                    val now = System.nanoTime()
                    // Progress is published at most about every 0.4 s. Example: 2,000,000 bytes in
                    // 0.5 s gives 4,000,000 bytes per second.
                    if (now - lastEmit > 400_000_000L) {
                        val bps = ((written - lastBytes) * 1_000_000_000L) / (now - lastEmit).coerceAtLeast(1L)
                        lastEmit = now; lastBytes = written
                        update(id) { it.copy(bytesDone = written, bytesPerSec = bps) }
                    }
                }
                update(id) { it.copy(bytesDone = written) }
            }
        }
    }

}
