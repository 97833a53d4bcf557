package com.lormenia.chat.data

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.delay
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.io.OutputStream

// The download runner: it starts or resumes a transfer to a temporary file,
// streams the data from the PC, retries on failure and finishes or pauses the
// transfer.
// Members used here but declared in other parts of the class:
//   private fun item(id: Long): TransferItem?
//   private fun update(id: Long, transform: (TransferItem) -> TransferItem)
//   private fun isPaused(id: Long): Boolean
//   private fun isCancelled(id: Long): Boolean
//   private fun conflictMode(id: Long): ConflictMode?
//   private suspend fun finishDownload(id: Long, transfer: TransferItem)
//   private fun parseRangeStart(contentRange: String?): Long?
//   private fun enc(value: String): String
//   private fun joinUrl(path: String): String
//   private fun Request.Builder.authHeader(): Request.Builder
//   private fun bridgeError(code: Int, text: String): String
class FileManagerRepository(
    private val ctx: Context,
    private val http: OkHttpClient
) {
    /**
     * Thrown to leave a transfer as paused rather than failed: the catch below never counts it as
     * a failure or retries it.
     */
    private class PausedTransfer(val done: Long) : IOException("pause")

    private suspend fun runDownload(id: Long) {
        var transfer = item(id) ?: return
        val root = Uri.parse(transfer.treeUri)
        val parent = FsSaf.ensureDir(ctx, root, transfer.relativeDir)
            ?: throw IOException("Mappen finnes ikke lenger på telefonen")
        /**
         * The existing-file check runs only while no conflict mode has been chosen, so after a
         * choice the download goes ahead.
         */
        if (conflictMode(id) == null && parent.findFile(transfer.name) != null) {
            update(id) {
                it.copy(
                    state = TransferState.CONFLICT,
                    speed = 0L,
                    status = "Filen finnes allerede",
                    error = "Filen finnes allerede på telefonen"
                )
            }
            return
        }
        var failures = 0
        while (true) {
            if (isCancelled(id)) { FsSaf.deleteTemp(ctx, root, transfer.relativeDir, transfer.name); return }
            if (isPaused(id)) { update(id) { it.copy(state = TransferState.PAUSED, speed = 0L) }; return }
            var temp = FsSaf.tempDoc(ctx, root, transfer.relativeDir, transfer.name)
                ?: throw IOException("Klarte ikke opprette midlertidig fil på telefonen")
            // The partial temp file's length is the resume offset. A temp file longer than the
            // known size cannot belong to this transfer, so it is discarded and the download
            // starts at zero.
            var offset = temp.length()
            if (transfer.sizeBytes > 0L && offset > transfer.sizeBytes) {
                temp.delete()
                temp = FsSaf.tempDoc(ctx, root, transfer.relativeDir, transfer.name)
                    ?: throw IOException("Klarte ikke opprette midlertidig fil på telefonen")
                offset = 0L
            }
            var out: OutputStream? = null
            // "wa" appends to the partial data. If append mode cannot be opened, the temp file is
            // recreated and the download starts from byte 0.
            if (offset > 0L) {
                out = runCatching { ctx.contentResolver.openOutputStream(temp.uri, "wa") }.getOrNull()
                if (out == null) {
                    temp.delete()
                    temp = FsSaf.tempDoc(ctx, root, transfer.relativeDir, transfer.name)
                        ?: throw IOException("Klarte ikke opprette midlertidig fil på telefonen")
                    offset = 0L
                }
            }
            // "wt" truncates, so a fresh start never keeps stale bytes.
            if (out == null) out = runCatching { ctx.contentResolver.openOutputStream(temp.uri, "wt") }.getOrNull()
            val safeOut = out ?: throw IOException("Klarte ikke åpne skrifestrømmen")
            // Set when the partial file cannot be resumed and the download must start over
            var restart = false
            try {
                val builder = Request.Builder()
                    .url(joinUrl("/api/files/download?path=${enc(transfer.pcPath)}"))
                    .apply { if (offset > 0L) header("Range", "bytes=$offset-") }
                builder.authHeader()
                val request = builder.get().build()
                http.newCall(request).execute().use { response ->
                    if (response.code == 416) {
                        val expected = transfer.sizeBytes
                        if (expected > 0L && temp.length() == expected) {
                            update(id) { it.copy(bytesDone = expected) }
                            finishDownload(id, transfer)
                            return
                        }
                        restart = true
                        return@use
                    }
                    if (!response.isSuccessful)
                        throw IOException(bridgeError(response.code, response.body?.string().orEmpty()))
                    val body = response.body ?: throw IOException("Tom respons fra PC-en")
                    val length = body.contentLength()
                    // Without a Content-Range header the body is the whole file, and appending it
                    // after the partial data would corrupt it, so the download restarts.
                    if (offset > 0L && parseRangeStart(response.header("Content-Range")) == null) {
                        restart = true
                        return@use
                    }
                    // With offset 1000 and a body of 500 bytes, total is 1500.
                    val total = if (length > 0L) offset + length else transfer.sizeBytes
                    // maxOf keeps a known size from shrinking.
                    if (total > 0L) update(id) { it.copy(sizeBytes = maxOf(it.sizeBytes, total)) }
                    var done = offset
                    var lastAt = System.nanoTime()
                    var lastDone = done
                    var rate = 0L
                    val buffer = ByteArray(256 * 1024)
                    body.byteStream().use { input ->
                        while (true) {
                            if (isCancelled(id)) {
                                FsSaf.deleteTemp(ctx, root, transfer.relativeDir, transfer.name)
                                return
                            }
                            if (isPaused(id)) {
                                update(id) { it.copy(state = TransferState.PAUSED, bytesDone = done, speed = 0L) }
                                return
                            }
                            val count = input.read(buffer)
                            if (count < 0) break
                            safeOut.write(buffer, 0, count)
                            done += count
                            val now = System.nanoTime()
                            // Progress is published at most every 0.4 s. 2,000,000 bytes in
                            // 500,000,000 ns gives a speed of 4,000,000 B/s.
                            if (now - lastAt > 400_000_000L) {
                                rate = (done - lastDone) * 1_000_000_000L / (now - lastAt)
                                lastAt = now; lastDone = done
                                update(id) {
                                    it.copy(sizeBytes = if (total > 0L) total else done, bytesDone = done, speed = rate)
                                }
                            }
                        }
                    }
                    update(id) { it.copy(bytesDone = done, speed = 0L) }
                }
            } catch (e: Throwable) {
                // Failures share one counter with size mismatches and are never reset. The waits
                // are 700, 1400 … 3500 ms, and the sixth failure propagates.
                if (isCancelled(id)) return
                if (!isPaused(id) && e !is PausedTransfer) {
                    failures++
                    if (failures > 5) throw e
                    delay(700L * failures)
                    // The item is reread so that later checks use its current size.
                    transfer = item(id) ?: return
                } else {
                    val partial = FsSaf.find(ctx, root, transfer.relativeDir, FsSaf.tempName(transfer.name))
                    // A paused transfer reports what actually reached the temp file.
                    val done = partial?.length() ?: transfer.bytesDone
                    update(id) { it.copy(state = TransferState.PAUSED, bytesDone = done, speed = 0L) }
                    return
                }
            } finally {
                // The stream is closed before the restart and size checks, so the temp length
                // reflects every written byte.
                runCatching { out?.flush() }
                runCatching { out?.close() }
            }
            if (restart) {
                runCatching { temp.delete() }
                update(id) { it.copy(bytesDone = 0L, speed = 0L) }
                continue
            }
            val partial = FsSaf.find(ctx, root, transfer.relativeDir, FsSaf.tempName(transfer.name))
            val written = partial?.length() ?: 0L
            val expected = transfer.sizeBytes
            // When the size is unknown (0), any length is accepted.
            if (expected > 0L && written != expected) {
                failures++
                if (failures > 5) throw IOException("Uventet størrelse: $written av $expected byte")
                delay(700L * failures)
                transfer = item(id) ?: return
                continue
            }
            finishDownload(id, transfer)
            return
        }
    }

    companion object
}
