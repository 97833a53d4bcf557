package com.lormenia.chat.data

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import java.io.IOException
import java.util.HashMap
import kotlinx.coroutines.delay
import okhttp3.OkHttpClient
import okhttp3.Request

class FileManagerRepository private constructor(context: Context) {
    internal val ctx: Context = context.applicationContext

    private val http = OkHttpClient()

    private val lock = Any()

    private val conflicts = HashMap<Long, ConflictMode>()

    private class PausedTransfer(val done: Long) : IOException("pause")

    private suspend fun finishDownload(id: Long, item: TransferItem) {
        val tree = Uri.parse(item.treeUri)
        val parent = FsSaf.ensureDir(ctx, tree, item.relativeDir)
            ?: throw IOException("Mappen finnes ikke lenger på telefonen")
        val exists = parent.findFile(item.name) != null
        val mode = conflictMode(id)
        if (exists && mode == null) {
            update(id) { it.copy(state = TransferState.CONFLICT, message = "Filen finnes allerede",
                error = "Filen finnes allerede på telefonen") }
            return
        }
        val temp = FsSaf.find(ctx, tree, item.relativeDir, FsSaf.tempName(item.name))
        // With no temp file left, the download is marked done without a hash check.
        if (temp == null) {
            update(id) { it.copy(state = TransferState.DONE, speedBps = 0L, shaVerified = false) }
            return
        }
        // Every mode except SKIP replaces the target, including null when no file exists.
        val replacing = mode != ConflictMode.SKIP
        val done = FsSaf.renameTemp(ctx, temp, item.name, replacing)
        if (!done) {
            update(id) { it.copy(state = TransferState.CONFLICT, message = "Klarte ikke å fullføre filen",
                error = "Klarte ikke å fullføre filen") }
            return
        }
        synchronized(lock) { conflicts.remove(id) }
        val localSha = sha256Of(FsSaf.fileUri(ctx, tree, item.relativeDir, item.name))
        val remoteSha = pcSha(item.pcPath)
        val shaMatches = remoteSha != null && remoteSha.equals(localSha, ignoreCase = true)
        // The size is read again after the rename; zero keeps the earlier size.
        val finalSize = parent.findFile(item.name)?.length() ?: item.sizeBytes
        update(id) { it.copy(state = TransferState.DONE, shaVerified = shaMatches,
            sha256 = localSha, message = when {
                remoteSha == null -> "Kunne ikke verifisere SHA-256"
                !shaMatches -> "SHA-256 stemte ikke med PC-en"
                else -> ""
            }, sizeBytes = if (finalSize > 0) finalSize else it.sizeBytes,
            bytesDone = finalSize, speedBps = 0L) }
    }

    private suspend fun runUpload(id: Long) {
        var item = item(id) ?: return
        val tree = Uri.parse(item.treeUri)
        val fileUri = FsSaf.fileUri(ctx, tree, item.relativeDir, item.name)
            ?: throw IOException("Filen finnes ikke lenger på telefonen")
        val size = DocumentFile.fromSingleUri(ctx, fileUri)?.length() ?: 0L
        // A size of 0 (unknown) leaves the stored size as it is.
        if (size > 0) update(id) { it.copy(sizeBytes = size) }

        val pcDir = FsPaths.parent(item.pcPath)
        ensurePcDir(pcDir)
        val name = item.name

        // Check for an existing file on the PC before hashing the local file.
        if (conflictMode(id) == null) {
            val pre = uploadStatus(pcDir, name)
            if (pre.finalExists) {
                update(id) { it.copy(state = TransferState.CONFLICT, speedBps = 0L, message = "Filen finnes allerede på PC-en",
                    error = "Filen finnes allerede på PC-en (${FsFormat.size(pre.finalSize)})") }
                return
            }
        }

        val localSha = sha256Of(fileUri)
        var attempt = 0
        while (true) {
            if (isCancelled(id)) return
            if (isPaused(id)) { update(id) { it.copy(state = TransferState.PAUSED, speedBps = 0L) }; return }
            val status = uploadStatus(pcDir, name)
            // Resume from the PC's partial temp file unless it is larger than the local file,
            // which means it cannot be a prefix of this file. Example: local 1000 bytes, temp 400
            // resumes at 400; temp 1200 restarts at 0.
            val offset = if (status.tmpSize > size) 0L else status.tmpSize
            try {
                val body = UploadBody(ctx, fileUri, offset, size, id)
                val allowOverwrite = conflictMode(id) == ConflictMode.OVERWRITE
                val q = enc(pcDir); val n = enc(name)
                val ow = if (allowOverwrite) "&overwrite=1" else ""
                val req = Request.Builder().url(joinUrl("/api/files/upload?path=$q&name=$n&offset=$offset&finalize=1$ow"))
                    .apply { authHeader() }.post(body).build()
                http.newCall(req).execute().use { resp ->
                    val text = resp.body?.string().orEmpty()
                    when {
                        resp.code == 409 -> {
                            val j = parseJson(text)
                            val isConflict = j.bool("conflict") || j.str("error").contains("Finnes allerede", ignoreCase = true)
                            if (isConflict) {
                                update(id) { it.copy(state = TransferState.CONFLICT, speedBps = 0L, message = "Filen finnes allerede på PC-en",
                                    error = "Filen finnes allerede på PC-en") }
                                return
                            }
                            // A 409 that is not a name conflict is thrown inside the try, so it is
                            // retried like any other failure.
                            throw IOException(j.str("error").ifBlank { "Trenger ny opplasting" })
                        }
                        !resp.isSuccessful -> throw IOException(bridgeError(resp.code, text))
                        else -> {
                            val j = parseJson(text)
                            val remoteSha = j.str("sha256")
                            // A missing or zero size from the PC falls back to the local size.
                            val remoteSize = j.long("size").takeIf { it > 0L } ?: size
                            val verified = remoteSha.isNotBlank() && remoteSha.equals(localSha, ignoreCase = true)
                            // The conflict choice is cleared only after success, so retries keep
                            // sending the overwrite flag.
                            synchronized(lock) { conflicts.remove(id) }
                            update(id) { markUploaded(remoteSize, remoteSha, verified, localSha, it) }
                            return
                        }
                    }
                }
            } catch (e: Throwable) {
                // Cancellation is checked before pause, so a cancelled transfer ends without a
                // state update.
                if (isCancelled(id)) return
                if (isPaused(id) || e is PausedTransfer) {
                    val latest = uploadStatus(pcDir, name)
                    // Keep the larger of the PC temp size and the recorded progress, so progress
                    // never moves backwards.
                    update(id) { it.copy(state = TransferState.PAUSED, speedBps = 0L, bytesDone = latest.tmpSize.coerceAtLeast(it.bytesDone)) }
                    return
                }
                attempt++
                if (attempt > 5) throw e
                // Up to five retries with linear backoff (800, 1600 … 4000 ms); the sixth failure
                // is rethrown.
                delay(800L * attempt)
            }
        }
    }

    companion object {
        private fun markUploaded(finalSize: Long, remoteSha: String, verified: Boolean, localSha: String, it: TransferItem) =
            it.copy(state = TransferState.DONE, bytesDone = if (finalSize > 0) finalSize else it.sizeBytes,
                sizeBytes = if (finalSize > 0) finalSize else it.sizeBytes, shaVerified = verified,
                sha256 = remoteSha.ifBlank { localSha }, message = when {
                    remoteSha.isBlank() -> "Kunne ikke verifisere SHA-256"
                    !verified -> "SHA-256 stemte ikke med telefonfilen"
                    else -> null
                })
    }
}
