package com.lormenia.chat.data

import android.content.Context
import android.graphics.Bitmap
import android.util.LruCache
import com.google.gson.JsonObject
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.OkHttpClient

class FileManagerRepository(private val settings: SettingsStore, appContext: Context) {

    companion object {
        private const val RETRIES = 5
        private const val MAX_ACTIVE = 2
    }

    val ctx = appContext.applicationContext
    private val client = BridgeClient({ settings.baseUrl() }, { settings.token() })

    /**
     * With SupervisorJob, one failing child coroutine does not cancel the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Zero disables the read, write and whole-call limits, so only connecting is bounded (20 s).
     * Connection failures are not retried automatically, so a request is never silently resent.
     */
    private val http: OkHttpClient = OkHttpClient.Builder()
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .writeTimeout(0, TimeUnit.MILLISECONDS)
        .connectTimeout(20, TimeUnit.SECONDS)
        .callTimeout(0, TimeUnit.MILLISECONDS)
        .retryOnConnectionFailure(false)
        .build()

    private val _transfers = MutableStateFlow<List<TransferItem>>(emptyList())
    val transfers: StateFlow<List<TransferItem>> = _transfers

    private val lock = Any()
    private val running = HashSet<Long>()
    private val paused = HashSet<Long>()
    private val cancelled = HashSet<Long>()
    private val conflicts = HashMap<Long, ConflictMode>()
    private var seq = 0L

    /**
     * Capacity counts entries, not bytes, because sizeOf is not overridden, so at most 48 bitmaps
     * are kept.
     */
    val thumbs = LruCache<String, Bitmap>(48)

    fun baseUrl(): String = settings.baseUrl()

    /**
     * Both a non-blank URL and a non-null, non-blank token are required.
     */
    fun isConfigured(): Boolean = settings.baseUrl().isNotBlank() && !settings.token().isNullOrBlank()

    fun friendlyError(error: Throwable): String {
        val msg = error.message ?: error.javaClass.simpleName
        return when {
            // Message text is checked too, so a refused connection reported under another
            // exception type still gets this message. This branch is tested before the host and
            // timeout cases.
            error is ConnectException || msg.contains("Failed to connect", true) ||
                msg.contains("Connection refused", true) || msg.contains("ECONNREFUSED", true) ->
                "Får ikke kontakt med PC-broen. Sjekk at Nimay OMP kjører på PC-en og at telefonen er på samme nett (LAN eller Tailscale)."
            error is UnknownHostException -> "Fant ikke PC-adressen. Sjekk adressen i Innstillinger."
            error is SocketTimeoutException -> "PC-en svarte ikke i tide. Prøv igjen."
            else -> msg
        }
    }

    private suspend fun apiJson(method: String, path: String, body: JsonObject? = null, timeoutSec: Long = 60): JsonObject {
        // Runs on IO, so callers may suspend from the main thread.
        return withContext(Dispatchers.IO) { client.callJson(method, path, body, timeoutSec) }
    }

    suspend fun listPc(path: String): Result<FsListing> = runCatching {
        val json = apiJson("GET", "/api/fs/list?path=${enc(path)}", timeoutSec = 120)
        // Elements that are not JSON objects are dropped, not failed on.
        val entries = arr(json, "entries").mapNotNull { el ->
            val o = el.asObjectOrNull() ?: return@mapNotNull null
            FsEntry(
                name = str(o, "name"),
                isDir = str(o, "type") == "dir",
                size = long_(o, "size"),
                mtime = long_(o, "mtime")
            )
        }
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
        // Any listing error collapses to an empty string instead of propagating.
        val listing = listPc("").getOrNull() ?: return ""
        return listing.defaultPath.ifBlank {
            listing.places.firstOrNull()?.path ?: listing.entries.firstOrNull()?.name ?: ""
        }
    }

    suspend fun pcStorage(path: String): Result<FsStorage> = runCatching {
        val json = apiJson("GET", "/api/fs/storage?path=${enc(path)}", timeoutSec = 45)
        FsStorage(free = long_(json, "free"), total = long_(json, "total"))
    }

    suspend fun searchPc(path: String, query: String): Result<FsListing> = runCatching {
        val json = apiJson(
            "GET",
            "/api/fs/search?path=${enc(path)}&query=${enc(query)}&depth=8&max=150",
            timeoutSec = 120
        )
        FsListing(
            path = path,
            entries = arr(json, "entries").mapNotNull { el ->
                val o = el.asObjectOrNull() ?: return@mapNotNull null
                FsEntry(
                    name = str(o, "name"),
                    isDir = str(o, "type") == "dir",
                    size = long_(o, "size"),
                    mtime = long_(o, "mtime"),
                    relative = str(o, "relative")
                )
            }
        )
    }

}
