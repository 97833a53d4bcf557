package com.lormenia.chat.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.os.StatFs
import android.util.LruCache
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileManagerRepository(
    private val ctx: Context,
    private val thumbs: LruCache<String, Bitmap>,
) {
    companion object

    fun removeRoot(uri: Uri) {
        FsSaf.removeRoot(ctx, uri)
    }

    // enten treUri (rot) eller en mappe under roten.
    fun childrenPhone(rootUri: String, relativeDir: List<String>): List<FsEntry> =
        FsSaf.children(ctx, Uri.parse(rootUri), relativeDir)
    fun phoneStorage(): FsStorage = try {
        val s = StatFs(Environment.getExternalStorageDirectory().absolutePath)
        FsStorage(s.availableBytes, s.totalBytes)
    } catch (e: Throwable) { FsStorage(0, 0) }

    fun phoneMkdir(rootUri: String, relativeDir: List<String>, name: String): Result<Unit> =
        runCatching { if (!FsSaf.mkdir(ctx, Uri.parse(rootUri), relativeDir, name)) throw IOException("Klarte ikke opprette mappen") }
    fun phoneRename(rootUri: String, relativeDir: List<String>, from: String, to: String): Result<Unit> =
        runCatching { if (!FsSaf.rename(ctx, Uri.parse(rootUri), relativeDir, from, to)) throw IOException("Klarte ikke endre navn") }
    fun phoneDelete(rootUri: String, relativeDir: List<String>, names: List<String>): Result<Unit> =
        runCatching { for (n in names) { if (!FsSaf.delete(ctx, Uri.parse(rootUri), relativeDir, n)) throw IOException("Klarte ikke slette $n") } }
    fun phoneCopyMove(rootUri: String, fromDir: List<String>, names: List<String>, toDir: List<String>, cut: Boolean) =
        runCatching { FsSaf.copyMove(ctx, Uri.parse(rootUri), fromDir, names, toDir, cut) }

    fun phoneChildUri(rootUri: String, relativeDir: List<String>, name: String): Uri =
        FsSaf.fileUri(ctx, Uri.parse(rootUri), relativeDir, name)

    fun cachedThumbnail(key: String): Bitmap? = thumbs.get(key)

    // ── Thumbnails for bilde/videoliste ─
    // Videoer dekodes fra første ramme via MediaMetadataRetriever, bilder via decodeSample.
    suspend fun phoneThumbnail(uri: Uri, sizePx: Int): Bitmap? = withContext(Dispatchers.IO) {
        try {
            val mime = ctx.contentResolver.getType(uri).orEmpty()
            val key = "v:${uri}:$sizePx:$mime"
            thumbs.get(key)?.let { return@withContext it }
            if (mime.startsWith("video/")) {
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

    private fun decodeSample(data: ByteArray, maxDim: Int): Bitmap? = runCatching {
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
            val srcPath = if (e.name.startsWith("/") || Regex("").matches(e.name)) e.name else FsPaths.join(pcDir, e.name)
            if (e.dir) {
                // pcWalk gir stier relative til mappen; mappenavnet legges til.
                for (w in pcWalk(srcPath).getOrThrow().first) {
                    if (w.dir) continue
                    val segs = w.relative.split(*charArrayOf()).filterNot { it.isBlank() }
                    if (segs.isEmpty()) continue
                    val phoneSegs = phoneDir + e.name + segs.dropLast(1)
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
                    ("$treeLabel/" + phoneDir.joinToString("/")).trimEnd(*charArrayOf()), srcPath,
                    treeUri, treeLabel, phoneDir, e.size))
                count++
            }
        }
        pump(); count
    }

    suspend fun uploadEntries(treeUri: String, treeLabel: String, phoneDir: List<String>, entries: List<FsEntry>, pcDir: String): Result<Int> = runCatching {
        var count = 0
        for (e in entries) {
            if (e.dir) {
                // Rekursiv opplasting — walk gir stier relative til mappen.
                val tree = Uri.parse(treeUri)
                for (w in FsSaf.walk(ctx, tree, phoneDir + e.name)) {
                    if (w.dir) continue
                    val segs = w.relative.split(*charArrayOf()).filterNot { it.isBlank() }
                    if (segs.isEmpty()) continue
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
                    ("$treeLabel/" + phoneDir.joinToString("/")).trimEnd(*charArrayOf()), FsPaths.join(pcDir, e.name),
                    treeUri, treeLabel, phoneDir, e.size))
                count++
            }
        }
        pump(); count
    }

}
