package com.lormenia.chat.data

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class FileManagerRepository(
    private val ctx: Context,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val http: OkHttpClient = OkHttpClient()

    companion object

    // ---- Download / preview helpers ----

    /** Gir et navn som ikke allerede finnes i [dir] på PC-en (wrapper for FsPaths). */
    suspend fun pcUniqueName(dir: String, name: String): String {
        // If the PC listing fails, the name comes back unchanged, so a unique name is not
        // guaranteed.
        val listing = listPc(dir).getOrNull() ?: return name
        val existing = listing.entries.map { it.name }.toSet()
        return FsPaths.uniqueName(name, existing)
    }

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
     * Any failure, whether network, HTTP or a missing field, turns into null instead of an
     * exception.
     */
    suspend fun pcSha(path: String): String? {
        return runCatching {
            apiJson(
                "GET", "/api/files/hash?path=${enc(path)}", null, 900,
            ).let { str(it, "sha256") }
        }.getOrNull()
    }

    suspend fun downloadBytes(pcPath: String, capBytes: Long): ByteArray = withContext(Dispatchers.IO) {
        val req = Request.Builder().url(joinUrl("/api/files/download?path=${enc(pcPath)}"))
            .apply { authHeader() }.get().build()
        http.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) {
                // The error body is read before throwing so that bridgeError can include the PC's
                // message.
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
                    // The check runs before the write, so a file of exactly capBytes is accepted,
                    // and a larger one fails as soon as the running total passes the cap rather
                    // than after a full download.
                    if (total > capBytes) throw IOException("Filen er for stor for forhåndsvisning")
                    out.write(buf, 0, n)
                }
            }
            out.toByteArray()
        }
    }

    /** Laster ned en PC-fil til appens cache og gir en FileProvider-Uri (til del-arket). */
    suspend fun sharePcFile(pcPath: String): Uri = withContext(Dispatchers.IO) {
        val dir = File(ctx.cacheDir, "shared").apply { mkdirs() }
        val name = FsPaths.fileName(pcPath).ifBlank { "fil" }
        // The cache name is the PC file's own name, so sharing another file with the same name
        // overwrites the earlier copy.
        val out = File(dir, name)
        val req = Request.Builder().url(joinUrl("/api/files/download?path=${enc(pcPath)}"))
            .apply { authHeader() }.get().build()
        http.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) {
                val text = resp.body?.string().orEmpty()
                throw IOException(bridgeError(resp.code, text))
            }
            val body = resp.body ?: throw IOException("Tom respons fra PC-en")
            body.byteStream().use { ins -> FileOutputStream(out).use { ins.copyTo(it, 262144) } }
            // The authority must match the FileProvider declared for this package, or
            // getUriForFile throws.
            FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", out)
        }
    }

    fun roots(): List<FsRoot> = FsSaf.roots(ctx)
    fun addRoot(label: String, uri: Uri) {
        FsSaf.addRoot(ctx, label, uri)
    }

}
