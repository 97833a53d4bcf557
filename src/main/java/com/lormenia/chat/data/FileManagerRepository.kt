/*
 * Acts as the phone-side client for a PC file bridge. It browses and edits PC folders over a JSON
 * API, edits phone folders through FsSaf, and runs a queue of resumable uploads and downloads
 * between the two. The download, upload and enqueue methods add TransferItem rows to a StateFlow
 * list, and pump then starts at most two of them at once. Each started transfer runs in execute on
 * an IO coroutine, which dispatches to runDownload or runUpload. Pause, cancel and conflict
 * choices are kept in lock-guarded sets and a map, and the running loops poll them between chunks.
 * Each run ends by verifying the SHA-256 of the finished file against the PC's hash.
 */
package com.lormenia.chat.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.os.StatFs
import android.util.LruCache
import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.net.UnknownHostException
import java.security.MessageDigest
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * The SettingsStore is read for the base URL and bearer token each time a URL or header is built,
 * so changed settings apply to the next request.
 */
class FileManagerRepository(private val settings: SettingsStore, appContext: Context) {

    companion object {
        private const val RETRIES = 5
        private const val MAX_ACTIVE = 2

        /**
         * Builds the finished state for an upload from the PC's response. A non-positive finalSize
         * keeps the item's own size; for example, finalSize 0 with sizeBytes 1000 gives bytesDone
         * and sizeBytes of 1000. The stored hash is the PC's hash, or the local hash when the PC
         * sent none.
         */
        private fun markUploaded(finalSize: Long, remoteSha: String, verified: Boolean, localSha: String, it: TransferItem) =
            it.copy(state = TransferState.DONE, bytesDone = if (finalSize > 0) finalSize else it.sizeBytes,
                sizeBytes = if (finalSize > 0) finalSize else it.sizeBytes, verified = verified, bytesPerSecond = 0L,
                sha256 = remoteSha.ifBlank { localSha }, error = when {
                    // A missing remote hash is reported before a mismatch, so an empty remote hash
                    // never counts as a mismatch.
                    remoteSha.isBlank() -> "Kunne ikke verifisere SHA-256"
                    !verified -> "SHA-256 stemte ikke med telefonfilen"
                    else -> ""
                })
    }

    /**
     * Only the application context is kept, so this long-lived object holds no reference to a
     * screen.
     */
    val ctx = appContext.applicationContext
    /**
     * Base URL and token are handed over as functions rather than fixed strings, so BridgeClient
     * can read the current settings whenever it calls them.
     */
    private val client = BridgeClient({ settings.baseUrl() }, { settings.token() })

    /**
     * With SupervisorJob, one failing transfer coroutine does not cancel the other transfers
     * launched in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * For transfers, read, write and call timeouts of zero mean no limit, so large files are not
     * cut off. Only the 20-second connect is bounded. OkHttp's own reconnect retry is off because
     * the transfer loops do their own retries.
     */
    private val http: OkHttpClient = OkHttpClient.Builder()
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .writeTimeout(0, TimeUnit.MILLISECONDS)
        .connectTimeout(20, TimeUnit.SECONDS)
        .callTimeout(0, TimeUnit.MILLISECONDS)
        .retryOnConnectionFailure(false)
        .build()

    /**
     * Every change goes through MutableStateFlow.update, which can rerun its lambda when updates
     * race. Transform lambdas must therefore be pure copies of the item.
     */
    private val _transfers = MutableStateFlow<List<TransferItem>>(emptyList())
    val transfers: StateFlow<List<TransferItem>> = _transfers

    /**
     * Guards running, paused, cancelled, conflicts and seq. The transfer list itself is changed
     * through atomic StateFlow updates instead.
     */
    private val lock = Any()
    /**
     * Holds the ids that occupy an execution slot. pump adds an id before launching it and execute
     * removes it when the run ends.
     */
    private val running = HashSet<Long>()
    private val paused = HashSet<Long>()
    private val cancelled = HashSet<Long>()
    /**
     * A conflict choice from resolveConflict, which conflictMode reads before the item's own
     * conflictMode field.
     */
    private val conflicts = HashMap<Long, ConflictMode>()
    private var seq = 0L

    /**
     * sizeOf is not overridden, so the cache limit of 48 counts bitmaps rather than bytes.
     */
    val thumbs = LruCache<String, Bitmap>(48)

    fun baseUrl(): String = settings.baseUrl()

    /**
     * Both the base URL and the token must be set. A null token counts as unset.
     */
    fun isConfigured(): Boolean = settings.baseUrl().isNotBlank() && !settings.token().isNullOrBlank()

    /**
     * Connection refusals are recognised by exception type or by case-insensitive message text,
     * because wrapped errors can reach here as plain exceptions carrying only the text. Any other
     * error returns its message, or the class name when the message is null.
     */
    fun friendlyError(error: Throwable): String {
        val msg = error.message ?: error.javaClass.simpleName
        return when {
            error is ConnectException || msg.contains("Failed to connect", true) ||
                msg.contains("Connection refused", true) || msg.contains("ECONNREFUSED", true) ->
                "Får ikke kontakt med PC-broen. Sjekk at Nimay OMP kjører på PC-en og at telefonen er på samme nett (LAN eller Tailscale)."
            error is UnknownHostException -> "Fant ikke PC-adressen. Sjekk adressen i Innstillinger."
            error is SocketTimeoutException -> "PC-en svarte ikke i tide. Prøv igjen."
            else -> msg
        }
    }

    private suspend fun apiJson(method: String, path: String, body: JsonObject? = null, timeoutSec: Long = 60): JsonObject {
        // Moves the blocking bridge call onto the IO dispatcher, so callers on the main thread can
        // await it.
        return withContext(Dispatchers.IO) { client.callJson(method, path, body, timeoutSec) }
    }

    /**
     * Array elements that are not JSON objects are dropped instead of failing the whole listing.
     * Any network or parse error becomes a failed Result.
     */
    suspend fun listPc(path: String): Result<FsListing> = runCatching {
        val json = apiJson("GET", "/api/fs/list?path=${enc(path)}", timeoutSec = 120)
        val entries = arr(json, "entries").mapNotNull { el ->
            val o = el.asObjectOrNull() ?: return@mapNotNull null
            FsEntry(
                name = str(o, "name"),
                dir = str(o, "type") == "dir",
                size = long_(o, "size"),
                mtime = long_(o, "mtime")
            )
        }
        // When the PC omits the path, the listing keeps the requested path, so an empty request
        // path stays empty.
        FsListing(
            path = str(json, "path").ifBlank { path },
            entries = entries,
            roots = bool(json, "roots"),
            places = arr(json, "places").mapNotNull { el ->
                val o = el.asObjectOrNull() ?: return@mapNotNull null
                FsPlace(str(o, "label"), str(o, "path"))
            },
            defaultPath = str(json, "defaultPath"),
            platform = str(json, "platform")
        )
    }

    // Falls back to the first place, then the first entry, when the PC reports no default path.
    suspend fun pcHome(): String {
        // A failed listing gives an empty string, the same value as a PC with no usable place.
        val listing = listPc("").getOrNull() ?: return ""
        return listing.defaultPath.ifBlank {
            listing.places.firstOrNull()?.path ?: listing.entries.firstOrNull()?.name ?: ""
        }
    }

    suspend fun pcStorage(path: String): Result<FsStorage> = runCatching {
        val json = apiJson("GET", "/api/fs/storage?path=${enc(path)}", timeoutSec = 45)
        FsStorage(free = long_(json, "free"), total = long_(json, "total"))
    }

    /**
     * The query string limits the PC-side search to 8 levels below path and 150 hits. The
     * 120-second timeout allows for slow recursive scans.
     */
    suspend fun searchPc(path: String, query: String): Result<FsListing> = runCatching {
        val json = apiJson(
            "GET",
            "/api/fs/search?path=${enc(path)}&query=${enc(query)}&depth=8&max=150",
            timeoutSec = 120
        )
        // The listing's path is the search root. Each hit's relative field tells where it lies
        // below that root, and downloadEntries uses it to build the full path.
        FsListing(
            path = path,
            entries = arr(json, "entries").mapNotNull { el ->
                val o = el.asObjectOrNull() ?: return@mapNotNull null
                FsEntry(
                    name = str(o, "name"),
                    dir = str(o, "type") == "dir",
                    size = long_(o, "size"),
                    mtime = long_(o, "mtime"),
                    relative = str(o, "relative")
                )
            }
        )
    }


    /**
     * Reads a single entry's metadata from the tree endpoint. A blank name falls back to the last
     * component of the requested path. ensurePcDir uses success here to mean the folder exists.
     */
    suspend fun pcStat(path: String): Result<FsEntry> = runCatching {
        val res = apiJson("GET", "/api/fs/tree?path=${enc(path)}", null, timeoutSec = 45)
        FsEntry(
            str(res, "name").ifBlank { FsPaths.fileName(path) },
            str(res, "type") == "dir",
            long(res, "size"),
            long(res, "mtime"),
        )
    }

    /**
     * The JSON response is discarded; only a thrown error counts as failure.
     */
    suspend fun pcMkdir(path: String): Result<Unit> = runCatching {
        apiJson(
            "POST", "/api/fs/mkdir",
            JsonObject().apply { addProperty("path", path) },
            timeoutSec = 60,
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
            timeoutSec = 60,
        )
        Unit
    }

    /**
     * Paths are deleted one request at a time, each with up to 600 seconds. The first failure
     * stops the loop, and earlier deletions stay done.
     */
    suspend fun pcDelete(paths: List<String>): Result<Unit> = runCatching {
        for (p in paths) {
            apiJson(
                "POST", "/api/fs/delete",
                JsonObject().apply { addProperty("path", p) },
                timeoutSec = 600,
            )
        }
        Unit
    }

    /** POST copy/move gir en jobb-id; deretter POST fs/job { id } til stage done/error/cancelled. */
    suspend fun pcCopyMove(from: List<String>, toDir: String, cut: Boolean): Result<Unit> = runCatching {
        // Sources are handled in order, and each waits for its PC job to finish before the next
        // starts. If a job fails, the remaining sources are not sent.
        for (src in from) {
            val body = JsonObject().apply {
                addProperty("from", src)
                addProperty("to", toDir)
            }
            val endpoint = if (cut) "/api/fs/move" else "/api/fs/copy"
            val res = apiJson("POST", endpoint, body, timeoutSec = 60)
            val id = str(res, "id")
            // A response without a job id is treated as finished at once.
            if (id.isNotBlank()) {
                awaitFsJob(id)
            }
        }
        Unit
    }

    // Poller jobben hvert 300 ms i opptil 15 minutter.
    private suspend fun awaitFsJob(id: String) {
        // For example, a job that stays in a running stage is asked again about 300 ms after each
        // answer until 15 minutes have passed, and then the loop gives up.
        val deadline = System.currentTimeMillis() + 15 * 60 * 1000L
        while (System.currentTimeMillis() < deadline) {
            val res = apiJson(
                "POST", "/api/fs/job",
                JsonObject().apply { addProperty("id", id) },
                timeoutSec = 30,
            )
            // A missing job object gives a blank stage, which counts as still running, so it keeps
            // polling.
            val job = res.getAsJsonObject("job") ?: JsonObject()
            // Stages other than done, error and cancelled fall through to the next poll.
            when (str(job, "stage")) {
                "done" -> return
                "error" -> throw IOException(str(job, "error").ifBlank { "Kopieringen feilet" })
                "cancelled" -> throw IOException("Kopieringen ble avbrutt")
            }
            delay(300)
        }
        throw IOException("Kopieringen tok for lang tid")
    }

    // ---- Download / preview helpers ----

    /** Gir et navn som ikke allerede finnes i [dir] på PC-en (wrapper for FsPaths). */
    suspend fun pcUniqueName(dir: String, name: String): String {
        // If the folder cannot be listed, the name is returned unchanged, and it may still clash
        // on the PC.
        val listing = listPc(dir).getOrNull() ?: return name
        val existing = listing.entries.map { it.name }.toSet()
        return FsPaths.uniqueName(name, existing)
    }

    /**
     * Walks a PC folder recursively, up to 30000 entries, with a 180-second timeout. Entries come
     * with paths relative to the folder, and the second value of the pair is the PC's total field.
     */
    suspend fun pcWalk(path: String): Result<Pair<List<FsWalkEntry>, Long>> = runCatching {
        val j = apiJson(
            "GET", "/api/fs/walk?path=${enc(path)}&max=30000", null, 180,
        )
        val entries = arr(j, "entries").mapNotNull { asObjectOrNull(it) }.map { e ->
            FsWalkEntry(str(e, "relative"), str(e, "type") == "dir", long_(e, "size"))
        }
        entries to long_(j, "total")
    }

    /**
     * Any failure, including a timeout on a very large file after 900 seconds, returns null.
     * finishDownload reports null as an unverified transfer.
     */
    suspend fun pcSha(path: String): String? {
        return runCatching {
            apiJson(
                "GET", "/api/files/hash?path=${enc(path)}", null, 900,
            ).let { str(it, "sha256") }
        }.getOrNull()
    }

    /**
     * The whole file is buffered in memory, so capBytes is enforced while streaming rather than
     * after the download.
     */
    suspend fun downloadBytes(pcPath: String, capBytes: Long): ByteArray = withContext(Dispatchers.IO) {
        val req = Request.Builder().url(joinUrl("/api/files/download?path=${enc(pcPath)}"))
            .apply { authHeader() }.get().build()
        http.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) {
                // Error bodies are read so bridgeError can show the PC's own error text instead of
                // just the status code.
                val text = resp.body?.string().orEmpty()
                throw IOException(bridgeError(resp.code, text))
            }
            val body = resp.body ?: throw IOException("Tom respons fra PC-en")
            val out = ByteArrayOutputStream()
            var total = 0L
            body.byteStream().use { ins ->
                val buf = ByteArray(64 * 1024)
                while (true) {
                    val n = ins.read(buf)
                    if (n < 0) break
                    total += n
                    // The check runs after each 64 KiB read. For example, with capBytes 100000,
                    // the second read brings total to 131072 and throws before that chunk is kept.
                    if (total > capBytes) throw IOException("Filen er for stor for forhåndsvisning")
                    out.write(buf, 0, n)
                }
            }
            out.toByteArray()
        }
    }

    /** Laster ned en PC-fil til appens cache og gir en FileProvider-Uri (til del-arket). */
    suspend fun sharePcFile(pcPath: String): Uri = withContext(Dispatchers.IO) {
        // Files go into cache/shared, and a file with the same name there is overwritten.
        val dir = File(ctx.cacheDir, "shared").apply { mkdirs() }
        val name = FsPaths.fileName(pcPath).ifBlank { "fil" }
        val out = File(dir, name)
        val req = Request.Builder().url(joinUrl("/api/files/download?path=${enc(pcPath)}"))
            .apply { authHeader() }.get().build()
        http.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) {
                val text = resp.body?.string().orEmpty()
                throw IOException(bridgeError(resp.code, text))
            }
            val body = resp.body ?: throw IOException("Tom respons fra PC-en")
            // A 256 KiB copy buffer is used for throughput. The whole file is written before a Uri
            // is handed out.
            body.byteStream().use { ins -> FileOutputStream(out).use { ins.copyTo(it, 262144) } }
            // The authority must match the FileProvider declared for this package, and the cache
            // folder must be among its configured paths, or getUriForFile throws.
            FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", out)
        }
    }

    fun roots(): List<FsRoot> = FsSaf.roots(ctx)
    fun addRoot(label: String, uri: Uri) {
        FsSaf.addRoot(ctx, label, uri)
    }

    fun removeRoot(uri: Uri) {
        FsSaf.removeRoot(ctx, uri)
    }

    // enten treUri (rot) eller en mappe under roten.
    fun childrenPhone(rootUri: String, relativeDir: List<String>): List<FsEntry> =
        FsSaf.children(ctx, Uri.parse(rootUri), relativeDir)
    /**
     * StatFs on primary external storage. Any error reports 0 free of 0 total instead of throwing.
     */
    fun phoneStorage(): FsStorage = try {
        val s = StatFs(Environment.getExternalStorageDirectory().absolutePath)
        FsStorage(s.availableBytes, s.totalBytes)
    } catch (e: Throwable) { FsStorage(0, 0) }

    /**
     * FsSaf reports failure as false, which is turned into a failed Result here.
     */
    fun phoneMkdir(rootUri: String, relativeDir: List<String>, name: String): Result<Unit> =
        runCatching { if (!FsSaf.mkdir(ctx, Uri.parse(rootUri), relativeDir, name)) throw IOException("Klarte ikke opprette mappen") }
    fun phoneRename(rootUri: String, relativeDir: List<String>, from: String, to: String): Result<Unit> =
        runCatching { if (!FsSaf.rename(ctx, Uri.parse(rootUri), relativeDir, from, to)) throw IOException("Klarte ikke endre navn") }
    /**
     * Names are deleted in order, and the first one that fails stops the rest.
     */
    fun phoneDelete(rootUri: String, relativeDir: List<String>, names: List<String>): Result<Unit> =
        runCatching { for (n in names) { if (!FsSaf.delete(ctx, Uri.parse(rootUri), relativeDir, n)) throw IOException("Klarte ikke slette $n") } }
    fun phoneCopyMove(rootUri: String, fromDir: List<String>, names: List<String>, toDir: List<String>, cut: Boolean) =
        runCatching { FsSaf.copyMove(ctx, Uri.parse(rootUri), fromDir, names, toDir, cut) }

    fun phoneChildUri(rootUri: String, relativeDir: List<String>, name: String): Uri =
        FsSaf.fileUri(ctx, Uri.parse(rootUri), relativeDir, name)

    /**
     * Returns a cached bitmap without decoding. A miss gives null.
     */
    fun cachedThumbnail(key: String): Bitmap? = thumbs.get(key)

    // ── Thumbnails for bilde/videoliste ─
    // Videoer dekodes fra første ramme via MediaMetadataRetriever, bilder via decodeSample.
    suspend fun phoneThumbnail(uri: Uri, sizePx: Int): Bitmap? = withContext(Dispatchers.IO) {
        // Every error, including a missing provider or an unreadable stream, yields null, so a
        // list cell shows no thumbnail instead of failing.
        try {
            val mime = ctx.contentResolver.getType(uri).orEmpty()
            // The key includes the size and the MIME type, so the same Uri at another size gets
            // its own cache entry.
            val key = "v:${uri}:$sizePx:$mime"
            thumbs.get(key)?.let { return@withContext it }
            if (mime.startsWith("video/")) {
                // The frame is asked at twice the target size, to match decodeSample's 2× limit
                // for images.
                val b = android.media.MediaMetadataRetriever().run {
                    try {
                        setDataSource(ctx, uri)
                        getScaledFrameAtTime(
                            0, android.media.MediaMetadataRetriever.OPTION_CLOSEST_SYNC, sizePx * 2, sizePx * 2)
                    } finally { runCatching { release() } }
                } ?: return@withContext null
                thumbs.put(key, b); b
            } else ctx.contentResolver.openInputStream(uri)?.use { ins ->
                val b = decodeSample(ins.readBytes(), sizePx) ?: return@use null
                thumbs.put(key, b); b
            }
        } catch (e: Exception) { null }
    }

    // Miniatyr for en fil på PC-en, hentet på IO-tråd.
    suspend fun pcThumbnail(pcPath: String, sizePx: Int): Bitmap? = withContext(Dispatchers.IO) {
        pcThumbnailBlock(pcPath, sizePx)
    }

    /**
     * Reads the dimensions first and then decodes with a power-of-two sample size. The loop
     * doubles s while the longest side divided by s is still above twice maxDim. For example, 4000
     * px with maxDim 256 goes through 4000, 2000 and 1000 to 500, giving s = 8. Any decode failure
     * becomes null.
     */
    internal fun decodeSample(data: ByteArray, maxDim: Int): Bitmap? = runCatching {
        val o = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(data, 0, data.size, o)
        var s = 1
        while (maxOf(o.outWidth, o.outHeight) / s > maxDim * 2) s *= 2
        BitmapFactory.decodeByteArray(data, 0, data.size, BitmapFactory.Options().apply { inSampleSize = s })
    }.getOrNull()

    suspend fun downloadEntries(pcDir: String, entries: List<FsEntry>, treeLabel: String, treeUri: String, phoneDir: List<String>): Result<Int> = runCatching {
        val tree = Uri.parse(treeUri)
        var count = 0
        for (e in entries) {
            // A name that already looks absolute is used as-is: one starting with "/", or with a
            // drive letter such as "C:\" or "D:/". Other names are joined to pcDir, using the
            // search-result relative path when one is present.
            val srcPath = if (e.name.startsWith("/") || Regex("""[A-Za-z]:[\\/].*""").matches(e.name)) e.name else FsPaths.join(pcDir, e.relative.ifBlank { e.name })
            if (e.dir) {
                // pcWalk gir stier relative til mappen; mappenavnet legges til.
                for (w in pcWalk(srcPath).getOrThrow().first) {
                    if (w.dir) continue
                    // Both separators are accepted, because relative paths from a Windows PC may
                    // use backslashes.
                    val segs = w.relative.split('/', '\\').filterNot { it.isBlank() }
                    if (segs.isEmpty()) continue
                    // For example, phoneDir [Download], folder Photos and relative trip/a.jpg give
                    // [Download, Photos, trip]. The file is named a.jpg, and its PC source is
                    // srcPath/trip/a.jpg.
                    val phoneSegs = phoneDir + e.name + segs.dropLast(1)
                    // The phone folder is created before the item is queued. runDownload resolves
                    // the same segments again when it runs.
                    FsSaf.ensureDir(ctx, tree, phoneSegs)
                        ?: throw IOException("Klarte ikke opprette mappen ${phoneSegs.joinToString("/")}")
                    enqueue(TransferItem(nextId(), TransferKind.DOWNLOAD, segs.last(),
                        "$treeLabel/" + (phoneDir + e.name).joinToString("/"),
                        FsPaths.join(srcPath, *segs.toTypedArray()), treeUri, treeLabel, phoneSegs, w.size))
                    // Avbryt gjennomgangen av mappen ved 5000 filer totalt.
                    if (++count >= 5000) break
                }
            } else {
                enqueue(TransferItem(nextId(), TransferKind.DOWNLOAD, e.name,
                    ("$treeLabel/" + phoneDir.joinToString("/")).trimEnd('/'), srcPath,
                    treeUri, treeLabel, phoneDir, e.size))
                count++
            }
        }
        // Items are only added to the list above; pump starts up to two of them and returns the
        // number queued.
        pump(); count
    }

    suspend fun uploadEntries(treeUri: String, treeLabel: String, phoneDir: List<String>, entries: List<FsEntry>, pcDir: String): Result<Int> = runCatching {
        var count = 0
        for (e in entries) {
            if (e.dir) {
                // Rekursiv opplasting — walk gir stier relative til mappen.
                val tree = Uri.parse(treeUri)
                // Phone folders are walked through the storage access framework instead of the PC
                // API. The PC folders are created later, per file, by ensurePcDir in runUpload.
                for (w in FsSaf.walk(ctx, tree, phoneDir + e.name)) {
                    if (w.dir) continue
                    val segs = w.relative.split('/', '\\').filterNot { it.isBlank() }
                    if (segs.isEmpty()) continue
                    // The PC target mirrors the phone structure under pcDir/e.name, so a phone
                    // file at Photos/trip/a.jpg goes to pcDir/Photos/trip/a.jpg.
                    val pcTarget = FsPaths.join(pcDir, e.name, *segs.dropLast(1).toTypedArray())
                    enqueue(TransferItem(nextId(), TransferKind.UPLOAD, segs.last(),
                        "$treeLabel/" + (phoneDir + e.name).joinToString("/"),
                        FsPaths.join(pcTarget, segs.last()), treeUri, treeLabel,
                        phoneDir + e.name + segs.dropLast(1), w.size))
                    // Avbryt gjennomgangen av mappen ved 5000 filer totalt.
                    if (++count >= 5000) break
                }
            } else {
                enqueue(TransferItem(nextId(), TransferKind.UPLOAD, e.name,
                    ("$treeLabel/" + phoneDir.joinToString("/")).trimEnd('/'), FsPaths.join(pcDir, e.name),
                    treeUri, treeLabel, phoneDir, e.size))
                count++
            }
        }
        pump(); count
    }

    /**
     * Only the pause flag stops a running transfer: the chunk loops check it and then record how
     * far they got. QUEUED or RUNNING items show PAUSED here straight away.
     */
    fun pause(id: Long) {
        synchronized(lock) { paused.add(id); cancelled.remove(id) }
        update(id) { if (it.state == TransferState.QUEUED || it.state == TransferState.RUNNING) it.copy(state = TransferState.PAUSED, bytesPerSecond = 0L) else it }
    }

    fun resume(id: Long) {
        synchronized(lock) { paused.remove(id); cancelled.remove(id) }
        // FAILED items can also be resumed, because the error is cleared and they go back to
        // QUEUED. pump then picks them up when a slot is free.
        update(id) { if (it.state == TransferState.PAUSED || it.state == TransferState.FAILED) it.copy(state = TransferState.QUEUED, error = "") else it }
        pump()
    }

    /**
     * A running download sees the flag at its next chunk and deletes its temp file. Finished and
     * skipped items keep their final state.
     */
    fun cancel(id: Long) {
        synchronized(lock) { cancelled.add(id); paused.remove(id); conflicts.remove(id) }
        update(id) { if (it.state == TransferState.DONE || it.state == TransferState.SKIPPED) it else it.copy(state = TransferState.CANCELLED, bytesPerSecond = 0L) }
    }

    /** Loes et overwrite/rename-konflikt og fortsaet. */
    fun resolveConflict(id: Long, mode: ConflictMode) {
        // Unknown ids are ignored.
        item(id) ?: return
        if (mode == ConflictMode.SKIP) {
            synchronized(lock) { conflicts.remove(id) }
            update(id) { it.copy(state = TransferState.SKIPPED, bytesPerSecond = 0L, error = "Hoppet over") }
            return
        }
        // Clearing paused and cancelled makes sure pump will pick the item again once it is
        // QUEUED.
        synchronized(lock) { conflicts[id] = mode; paused.remove(id); cancelled.remove(id) }
        if (mode == ConflictMode.RENAME) {
            // The new name is found off the calling thread, because an upload asks the PC over the
            // network.
            scope.launch {
                val it = item(id) ?: return@launch
                val newName = if (it.kind == TransferKind.DOWNLOAD) {
                    val folder = FsSaf.folder(ctx, Uri.parse(it.treeUri), it.relativeDir)
                    // If the phone folder cannot be opened, the set is empty and the name stays
                    // the same, so the item hits the conflict again.
                    val names = folder?.listFiles()?.mapNotNull { f -> f.name }?.toSet() ?: emptySet()
                    FsPaths.uniqueName(it.name, names)
                } else {
                    pcUniqueName(FsPaths.parent(it.pcPath), it.name)
                }
                // The stored mode is dropped because the renamed item should run its normal
                // conflict check under the new name. That is also why conflictMode is reset to
                // null below.
                synchronized(lock) { conflicts.remove(id) }
                // A download writes the phone file under the new name; an upload reads the phone
                // file under its own name and writes the PC file under the new one.
                update(id) { t ->
                    t.copy(
                        name = if (t.kind == TransferKind.DOWNLOAD) newName else t.name,
                        pcPath = if (t.kind == TransferKind.DOWNLOAD) t.pcPath else FsPaths.join(FsPaths.parent(t.pcPath), newName),
                        state = TransferState.QUEUED, bytesPerSecond = 0L, error = "",
                        conflictMode = null, conflictReason = ""
                    )
                }
                pump()
            }
            return
        }
        // OVERWRITE, or any mode other than SKIP and RENAME, is kept both in conflicts and on the
        // item, and conflictMode reads it on the next run.
        update(id) {
            it.copy(
                state = TransferState.QUEUED, bytesPerSecond = 0L, error = "",
                conflictMode = mode, conflictReason = ""
            )
        }
        pump()
    }

    /**
     * Keeps only active or waiting items, and drops DONE, FAILED, CANCELLED and SKIPPED.
     */
    fun clearFinished() = _transfers.update {
        it.filter { t ->
            t.state == TransferState.QUEUED || t.state == TransferState.RUNNING ||
                    t.state == TransferState.PAUSED || t.state == TransferState.CONFLICT
        }
    }

    /**
     * An active item is cancelled first, so its coroutine stops at the next check. A running
     * execute then finds the item missing.
     */
    fun remove(id: Long) {
        val t = _transfers.value.find { it.id == id }
        if (t?.state in listOf(TransferState.RUNNING, TransferState.QUEUED, TransferState.PAUSED, TransferState.CONFLICT)) cancel(id)
        _transfers.update { list -> list.filter { it.id != id } }
    }

    // ---------------------------------------------------------------- internals
    private fun enqueue(item: TransferItem) {
        // Appending does not start anything; callers must call pump afterwards.
        _transfers.update { it + item }
    }

    /**
     * Ids start at 1 and never repeat for the life of this object.
     */
    private fun nextId(): Long = synchronized(lock) { ++seq }

    private fun item(id: Long) = _transfers.value.find { it.id == id }

    /**
     * If the id is no longer in the list, for example after remove, the update does nothing.
     */
    private fun update(id: Long, transform: (TransferItem) -> TransferItem) {
        _transfers.update { list -> list.map { if (it.id == id) transform(it) else it } }
    }

    private fun isPaused(id: Long) = synchronized(lock) { id in paused }
    private fun isCancelled(id: Long) = synchronized(lock) { id in cancelled }
    /**
     * A choice made in resolveConflict wins over the mode stored on the item.
     */
    private fun conflictMode(id: Long) = synchronized(lock) { conflicts[id] ?: item(id)?.conflictMode }

    /**
     * Transfers are picked inside the lock but marked RUNNING and launched outside it. Because the
     * id goes into running before the lock is released, a second pump call cannot pick the same
     * item while it still reads QUEUED.
     */
    private fun pump() {
        val toStart = mutableListOf<TransferItem>()
        synchronized(lock) {
            // At most two transfers run at once, and items are taken in list order. For example,
            // with one running and three queued, only the first queued item starts.
            while (running.size < 2) {
                val next = _transfers.value.firstOrNull {
                    it.state == TransferState.QUEUED && it.id !in running && it.id !in cancelled && it.id !in paused
                } ?: break
                running.add(next.id)
                toStart.add(next)
            }
        }
        for (item in toStart) {
            update(item.id) { it.copy(state = TransferState.RUNNING, bytesPerSecond = 0L, error = "") }
            scope.launch { execute(item.id) }
        }
    }

    /**
     * Runs one transfer in its slot, frees the slot afterwards and calls pump so the next queued
     * item starts.
     */
    private suspend fun execute(id: Long) {
        var failure: Throwable? = null
        try {
            val item = item(id)
            if (item == null) {
                // Nothing left to run: free the slot without starting the next transfer.
                synchronized(lock) { running.remove(id) }
                return
            }
            when (item.kind) {
                TransferKind.DOWNLOAD -> runDownload(id)
                TransferKind.UPLOAD -> runUpload(id)
            }
        } catch (t: Throwable) {
            // The error is kept and handled after the slot is freed, so a failing transfer never
            // keeps its slot.
            failure = t
        }
        synchronized(lock) { running.remove(id) }
        // Stille pause/konflikt skal ikke overskrive status.
        val cur = item(id)
        // A failure is shown only when nothing else decided the outcome: not cancelled or paused,
        // and not already CONFLICT, DONE, FAILED, SKIPPED or PAUSED.
        if (failure != null && cur != null && !isCancelled(id) && !isPaused(id) &&
            cur.state != TransferState.CONFLICT && cur.state != TransferState.DONE &&
            cur.state != TransferState.FAILED && cur.state != TransferState.SKIPPED && cur.state != TransferState.PAUSED
        ) {
            update(id) { it.copy(state = TransferState.FAILED, bytesPerSecond = 0L, error = friendlyError(failure)) }
        }
        pump()
    }

    /**
     * Carries how many bytes were written. As an IOException, OkHttp passes it out of a request
     * body, which stops an upload that was paused or cancelled in the middle of the stream.
     */
    private class PausedTransfer(val done: Long) : IOException("pause")

    /**
     * Downloads into a temp document next to the target and resumes from its length with an HTTP
     * Range request. The temp file is renamed to the final name only after its size checks out.
     */
    private suspend fun runDownload(id: Long) {
        var transfer = item(id) ?: return
        val root = Uri.parse(transfer.treeUri)
        val parent = FsSaf.ensureDir(ctx, root, transfer.relativeDir)
            ?: throw IOException("Mappen finnes ikke lenger på telefonen")
        /**
         * A file with the target name that already exists stops the run as CONFLICT, unless a
         * conflict mode was chosen.
         */
        if (conflictMode(id) == null && parent.findFile(transfer.name) != null) {
            update(id) {
                it.copy(
                    state = TransferState.CONFLICT,
                    bytesPerSecond = 0L,
                    conflictReason = "Filen finnes allerede",
                    error = "Filen finnes allerede på telefonen"
                )
            }
            return
        }
        var failures = 0
        while (true) {
            if (isCancelled(id)) { FsSaf.deleteTemp(ctx, root, transfer.relativeDir, transfer.name); return }
            if (isPaused(id)) { update(id) { it.copy(state = TransferState.PAUSED, bytesPerSecond = 0L) }; return }
            var temp = FsSaf.tempDoc(ctx, root, transfer.relativeDir, transfer.name)
                ?: throw IOException("Klarte ikke opprette midlertidig fil på telefonen")
            // The temp file's current length is the resume offset, so a download paused earlier
            // continues where it stopped.
            var offset = temp.length()
            // A temp file larger than the expected size cannot be a valid prefix, so it is
            // recreated empty.
            if (transfer.sizeBytes > 0L && offset > transfer.sizeBytes) {
                temp.delete()
                temp = FsSaf.tempDoc(ctx, root, transfer.relativeDir, transfer.name)
                    ?: throw IOException("Klarte ikke opprette midlertidig fil på telefonen")
                offset = 0L
            }
            var out: OutputStream? = null
            if (offset > 0L) {
                // "wa" opens for appending. If the provider cannot append, the temp file is
                // recreated and the download starts from byte 0.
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
                    // The response must carry a Content-Range; without one the PC sent the whole
                    // file, and appending it to the partial file would corrupt it, so the download
                    // restarts. Only the header's presence is checked.
                    if (offset > 0L && parseRangeStart(response.header("Content-Range")) == null) {
                        restart = true
                        return@use
                    }
                    // For example, offset 1000 and a Content-Length of 4000 give a total of 5000.
                    // An unknown length falls back to the item's size.
                    val total = if (length > 0L) offset + length else transfer.sizeBytes
                    if (total > 0L) update(id) { it.copy(sizeBytes = maxOf(it.sizeBytes, total)) }
                    var done = offset
                    var lastAt = System.nanoTime()
                    var lastDone = done
                    var rate = 0L
                    val buffer = ByteArray(256 * 1024)
                    body.byteStream().use { input ->
                        while (true) {
                            // Cancel and pause are checked before each 256 KiB read. A paused run
                            // keeps the temp file so it can resume later.
                            if (isCancelled(id)) {
                                FsSaf.deleteTemp(ctx, root, transfer.relativeDir, transfer.name)
                                return
                            }
                            if (isPaused(id)) {
                                update(id) { it.copy(state = TransferState.PAUSED, bytesDone = done, bytesPerSecond = 0L) }
                                return
                            }
                            val count = input.read(buffer)
                            if (count < 0) break
                            safeOut.write(buffer, 0, count)
                            done += count
                            val now = System.nanoTime()
                            // Progress is published at most every 0.4 s. For example, 5000000
                            // bytes over 500000000 ns gives 10000000 bytes per second.
                            if (now - lastAt > 400_000_000L) {
                                rate = (done - lastDone) * 1_000_000_000L / (now - lastAt)
                                lastAt = now; lastDone = done
                                update(id) {
                                    it.copy(sizeBytes = if (total > 0L) total else done, bytesDone = done, bytesPerSecond = rate)
                                }
                            }
                        }
                    }
                    update(id) { it.copy(bytesDone = done, bytesPerSecond = 0L) }
                }
            } catch (e: Throwable) {
                if (isCancelled(id)) return
                if (!isPaused(id) && e !is PausedTransfer) {
                    // Up to five retries, with waits of 700, 1400, 2100, 2800 and 3500 ms. The
                    // sixth failure is thrown to execute, which marks the item FAILED.
                    failures++
                    if (failures > 5) throw e
                    delay(700L * failures)
                    // Reloaded so the retry uses the item's current fields. If the item has been
                    // removed, the run stops.
                    transfer = item(id) ?: return
                    continue
                } else {
                    // When the stop was a pause, bytesDone is taken from the temp file's real
                    // length, which is what the next run will resume from.
                    val partial = FsSaf.find(ctx, root, transfer.relativeDir, FsSaf.tempName(transfer.name))
                    val done = partial?.length() ?: transfer.bytesDone
                    update(id) { it.copy(state = TransferState.PAUSED, bytesDone = done, bytesPerSecond = 0L) }
                    return
                }
            } finally {
                // The stream is flushed and closed on every path, so the temp length read next
                // reflects all bytes written.
                runCatching { out?.flush() }
                runCatching { out?.close() }
            }
            if (restart) {
                // A restart does not count as a failure; the temp file is deleted so the next pass
                // opens it fresh with offset 0.
                runCatching { temp.delete() }
                update(id) { it.copy(bytesDone = 0L, bytesPerSecond = 0L) }
                continue
            }
            val partial = FsSaf.find(ctx, root, transfer.relativeDir, FsSaf.tempName(transfer.name))
            val written = partial?.length() ?: 0L
            val expected = transfer.sizeBytes
            // The size is checked only when it is known. A short or long temp file is retried with
            // the same backoff as network errors.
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

    /**
     * Renames the temp file to the final name and then compares SHA-256 hashes with the PC.
     */
    private suspend fun finishDownload(id: Long, item: TransferItem) {
        val tree = Uri.parse(item.treeUri)
        val parent = FsSaf.ensureDir(ctx, tree, item.relativeDir)
            ?: throw IOException("Mappen finnes ikke lenger på telefonen")
        // Checked again because a file with this name may have appeared while the download ran.
        val exists = parent.findFile(item.name) != null
        val mode = conflictMode(id)
        if (exists && mode == null) {
            update(id) { it.copy(state = TransferState.CONFLICT, conflictReason = "Filen finnes allerede",
                error = "Filen finnes allerede på telefonen") }
            return
        }
        val temp = FsSaf.find(ctx, tree, item.relativeDir, FsSaf.tempName(item.name))
        // If no temp file is found, the item is marked DONE without verification instead of
        // failing.
        if (temp == null) {
            update(id) { it.copy(state = TransferState.DONE, bytesPerSecond = 0L, verified = false) }
            return
        }
        val replacing = mode != ConflictMode.SKIP
        // A failed rename leaves the temp file in place and reports CONFLICT, so the user can pick
        // another mode.
        val done = FsSaf.renameTemp(ctx, temp, item.name, replacing)
        if (!done) {
            update(id) { it.copy(state = TransferState.CONFLICT, conflictReason = "Klarte ikke å fullføre filen",
                error = "Klarte ikke å fullføre filen") }
            return
        }
        synchronized(lock) { conflicts.remove(id) }
        // The local hash is computed from the renamed final file, not the temp file. An unreadable
        // file gives an empty hash, which never matches the PC's.
        val localSha = sha256Of(FsSaf.fileUri(ctx, tree, item.relativeDir, item.name))
        val remoteSha = pcSha(item.pcPath)
        val shaMatches = remoteSha != null && remoteSha.equals(localSha, ignoreCase = true)
        // The final size is read back from the phone file, and falls back to the item's size when
        // that lookup fails.
        val finalSize = parent.findFile(item.name)?.length() ?: item.sizeBytes
        update(id) { it.copy(state = TransferState.DONE, verified = shaMatches,
            sha256 = localSha, error = when {
                remoteSha == null -> "Kunne ikke verifisere SHA-256"
                !shaMatches -> "SHA-256 stemte ikke med PC-en"
                else -> ""
            }, sizeBytes = if (finalSize > 0) finalSize else it.sizeBytes,
            bytesDone = finalSize, bytesPerSecond = 0L) }
    }

    /**
     * Uploads a phone file to the PC, resuming from the partial size the PC reports. The PC is
     * asked to finalize the file and return its hash.
     */
    private suspend fun runUpload(id: Long) {
        var item = item(id) ?: return
        val tree = Uri.parse(item.treeUri)
        val fileUri = FsSaf.fileUri(ctx, tree, item.relativeDir, item.name)
            ?: throw IOException("Filen finnes ikke lenger på telefonen")
        // A size of 0 means unknown, and UploadBody then sends without a content length.
        val size = DocumentFile.fromSingleUri(ctx, fileUri)?.length() ?: 0L
        if (size > 0) update(id) { it.copy(sizeBytes = size) }

        val pcDir = FsPaths.parent(item.pcPath)
        // Creates the PC folder first; ensurePcDir throws only when the folder neither could be
        // made nor exists.
        ensurePcDir(pcDir)
        val name = FsPaths.fileName(item.pcPath)

        // Check for an existing file on the PC before hashing the local file.
        if (conflictMode(id) == null) {
            val pre = uploadStatus(pcDir, name)
            if (pre.finalExists) {
                update(id) { it.copy(state = TransferState.CONFLICT, bytesPerSecond = 0L, conflictReason = "Filen finnes allerede på PC-en",
                    error = "Filen finnes allerede på PC-en (${FsFormat.size(pre.finalSize)})") }
                return
            }
        }

        // The whole local file is hashed once, before any bytes are sent, and the result is
        // compared with the hash the PC returns.
        val localSha = sha256Of(fileUri)
        var attempt = 0
        while (true) {
            if (isCancelled(id)) return
            if (isPaused(id)) { update(id) { it.copy(state = TransferState.PAUSED, bytesPerSecond = 0L) }; return }
            // The PC is asked again on each attempt, so a retry resumes from what actually
            // arrived.
            val status = uploadStatus(pcDir, name)
            // A partial file on the PC larger than the local file cannot be a prefix, so the
            // upload starts at 0. For example, tmpSize 5000 with size 4000 gives offset 0.
            val offset = if (status.tmpSize > size) 0L else status.tmpSize
            try {
                val body = UploadBody(ctx, fileUri, offset, size, id)
                val allowOverwrite = conflictMode(id) == ConflictMode.OVERWRITE
                val q = enc(pcDir); val n = enc(name)
                // Overwrite is requested only when the user chose OVERWRITE for this item.
                val ow = if (allowOverwrite) "&overwrite=1" else ""
                val req = Request.Builder().url(joinUrl("/api/files/upload?path=$q&name=$n&offset=$offset&finalize=1$ow"))
                    .apply { authHeader() }.post(body).build()
                http.newCall(req).execute().use { resp ->
                    val text = resp.body?.string().orEmpty()
                    when {
                        // A 409 is a name clash only when the PC flags it so or its message says
                        // the file exists. Any other 409 goes through the retry path as an error.
                        resp.code == 409 -> {
                            val j = parseJson(text)
                            val isConflict = j.bool("conflict") || j.str("error").contains("Finnes allerede", ignoreCase = true)
                            if (isConflict) {
                                update(id) { it.copy(state = TransferState.CONFLICT, bytesPerSecond = 0L, conflictReason = "Filen finnes allerede på PC-en",
                                    error = "Filen finnes allerede på PC-en") }
                                return
                            }
                            throw IOException(j.str("error").ifBlank { "Trenger ny opplasting" })
                        }
                        !resp.isSuccessful -> throw IOException(bridgeError(resp.code, text))
                        else -> {
                            val j = parseJson(text)
                            val remoteSha = j.str("sha256")
                            // A missing or zero size in the response falls back to the local size.
                            val remoteSize = j.long("size").takeIf { it > 0L } ?: size
                            val verified = remoteSha.isNotBlank() && remoteSha.equals(localSha, ignoreCase = true)
                            // The chosen mode is dropped once the upload is done, so it cannot
                            // affect a later run of the same id.
                            synchronized(lock) { conflicts.remove(id) }
                            update(id) { markUploaded(remoteSize, remoteSha, verified, localSha, it) }
                            return
                        }
                    }
                }
            } catch (e: Throwable) {
                if (isCancelled(id)) return
                // The bytes kept by the PC become bytesDone, but never less than the progress
                // already shown.
                if (isPaused(id) || e is PausedTransfer) {
                    val latest = uploadStatus(pcDir, name)
                    update(id) { it.copy(state = TransferState.PAUSED, bytesPerSecond = 0L, bytesDone = latest.tmpSize.coerceAtLeast(it.bytesDone)) }
                    return
                }
                // Up to five retries, with waits of 800 ms up to 4000 ms. The sixth failure goes
                // to execute.
                attempt++
                if (attempt > 5) throw e
                delay(800L * attempt)
            }
        }
    }

    private fun uploadRunResult(
        contentLength: Long, remoteSha: String, shaMatches: Boolean, localSha: String, it: TransferItem
    ): TransferItem {
        return it.copy(
            state = TransferState.DONE,
            sizeBytes = if (contentLength > 0) contentLength else it.sizeBytes,
            bytesDone = contentLength,
            bytesPerSecond = 0L,
            sha256 = localSha,
            verified = shaMatches,
            error = when {
                remoteSha.isBlank() -> "Kunne ikke verifisere SHA-256"
                !shaMatches -> "SHA-256 stemte ikke med PC-en"
                else -> ""
            },
        )
    }

    /**
     * tmpSize is the partial upload already on the PC; finalExists and finalSize describe a
     * finished file with the same name.
     */
    private data class UploadStatus(val tmpSize: Long, val finalExists: Boolean, val finalSize: Long)

    /**
     * Any failure reads as no partial file and no existing file, so the upload starts at 0 and the
     * pre-check finds no conflict.
     */
    private suspend fun uploadStatus(dir: String, filename: String): UploadStatus = runCatching {
        val j = apiJson("GET", "/api/files/upload-status?path=${enc(dir)}&name=${enc(filename)}", null, 45L)
        UploadStatus(j.long("size"), j.bool("finalExists"), j.long("finalSize"))
    }.getOrDefault(UploadStatus(0L, false, 0L))

    /**
     * A blank directory counts as nothing to create.
     */
    private suspend fun ensurePcDir(dir: String) {
        if (dir.isBlank()) return
        val made = pcMkdir(dir)
        if (made.isSuccess) return
        val msg = made.exceptionOrNull()?.message.orEmpty()
        // A 409 or an "already exists" message means the folder is there, so no stat is needed.
        if (msg.contains("409") || msg.contains("Finnes allerede", true)) return
        val stat = pcStat(dir)
        // If the stat also fails, the mkdir error is thrown, because it explains the problem
        // better than the stat.
        if (stat.isFailure) throw made.exceptionOrNull() ?: IOException("Klarte ikke opprette mappen")
    }

    /**
     * For example, "bytes 1000-4999/5000" gives 1000. A missing header or one that does not match
     * gives null.
     */
    private fun parseRangeStart(contentRange: String?): Long? {
        if (contentRange.isNullOrBlank()) return null
        return Regex("bytes\\s+(\\d+)-").find(contentRange)?.groupValues?.get(1)?.toLongOrNull()
    }

    /**
     * Form encoding turns spaces into "+" and escapes separators, so a path such as "C:\a b" is
     * sent as a single query value.
     */
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    /**
     * The trailing slash is trimmed so a base URL ending in "/" does not produce "//api".
     */
    private fun joinUrl(path: String): String =
        settings.baseUrl().trimEnd('/') + path

    private fun Request.Builder.authHeader(): Request.Builder {
        // No header is added when no token is set.
        settings.token()?.let { header("Authorization", "Bearer $it") }
        return this
    }

    /**
     * For example, a body {"error":"x"} gives "x"; an empty or non-JSON body with status 500 gives
     * "HTTP 500".
     */
    private fun bridgeError(code: Int, body: String): String {
        val j = parseJson(body)
        val err = j.str("error")
        return err.ifBlank { "HTTP $code" }
    }

    /**
     * Blank, invalid or non-object JSON all give an empty object, so callers can read fields
     * without null checks.
     */
    private fun parseJson(body: String): JsonObject = runCatching {
        if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
    }.getOrDefault(JsonObject())

    /**
     * Returns lowercase hex, 64 characters long. A null Uri, a stream the provider will not open
     * or any read error gives "", which never matches a PC hash.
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

    private inner class UploadBody(
        private val context: Context,
        private val src: Uri,
        private val offset: Long,
        private val total: Long,
        private val id: Long,
    ) : RequestBody() {
        /**
         * The bytes are sent raw as a binary stream.
         */
        override fun contentType(): MediaType = "application/octet-stream".toMediaType()
        /**
         * An unknown total gives -1, which lets OkHttp send the body without a fixed length.
         * Otherwise only the remaining bytes are counted; for example, total 10000 and offset 4000
         * give 6000.
         */
        override fun contentLength(): Long = if (total <= 0L) -1L else max(0L, total - offset)
        override fun writeTo(sink: BufferedSink) {
            // Reopened on each call, so every attempt reads the file from its start and then skips
            // ahead.
            val input = context.contentResolver.openInputStream(src) ?: throw IOException("Klarte ikke åpne filen på telefonen")
            input.use { stream ->
                var skipped = 0L
                val skipBuf = ByteArray(64 * 1024)
                // Skipping is done by reading, not seeking, because content streams may not
                // support seeking. If the file is shorter than the offset, the loop ends early.
                while (skipped < offset) {
                    val n = stream.read(skipBuf, 0, minOf(skipBuf.size.toLong(), offset - skipped).toInt())
                    if (n < 0) break
                    skipped += n.toLong()
                }
                var written = offset
                val buf = ByteArray(256 * 1024)
                var lastEmit = System.nanoTime()
                var lastBytes = written
                while (true) {
                    // Both a cancel and a pause abort the request body with PausedTransfer.
                    // runUpload then checks the flags to tell them apart.
                    if (isCancelled(id)) throw PausedTransfer(written)
                    if (isPaused(id)) throw PausedTransfer(written)
                    val n = stream.read(buf)
                    if (n < 0) break
                    sink.write(buf, 0, n)
                    written += n.toLong()
                    val now = System.nanoTime()
                    if (now - lastEmit > 400_000_000L) {
                        // The interval is at least 1 ns, so the division can never be by zero.
                        val bps = ((written - lastBytes) * 1_000_000_000L) / (now - lastEmit).coerceAtLeast(1L)
                        lastEmit = now; lastBytes = written
                        update(id) { it.copy(bytesDone = written, bytesPerSecond = bps) }
                    }
                }
                // The last partial window is not published as a rate, but the final byte count
                // always is.
                update(id) { it.copy(bytesDone = written) }
            }
        }
    }
}
