package com.lormenia.chat.data

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import java.io.IOException
import org.json.JSONArray
import org.json.JSONObject

/**
 * The phone side of the file manager: folders the user granted through Android's document tree
 * picker (SAF). A place is a tree [Uri] plus the folder names below it.
 */
object FsSaf {
    private const val PREFS = "omp_fs_roots"
    private const val KEY_ROOTS = "roots"

    fun roots(ctx: Context): List<FsRoot> {
        val arr = JSONArray(prefs(ctx).getString(KEY_ROOTS, "[]") ?: "[]")
        return (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }
            .map { FsRoot(it.optString("label"), it.optString("uri")) }
    }

    fun addRoot(ctx: Context, label: String, uri: Uri) {
        saveRoots(ctx, roots(ctx).filter { it.uri != uri.toString() } + FsRoot(label, uri.toString()))
    }

    fun removeRoot(ctx: Context, uri: Uri) {
        saveRoots(ctx, roots(ctx).filter { it.uri != uri.toString() })
    }

    /** The folder [dir] below the tree's root, or null when it doesn't exist. */
    fun folder(ctx: Context, tree: Uri, dir: List<String>): DocumentFile? {
        var cur = DocumentFile.fromTreeUri(ctx, tree) ?: return null
        for (seg in dir) cur = cur.findFile(seg)?.takeIf { it.isDirectory } ?: return null
        return cur
    }

    /** Like [folder], creating the folders that are missing. */
    fun ensureDir(ctx: Context, tree: Uri, dir: List<String>): DocumentFile? {
        var cur = DocumentFile.fromTreeUri(ctx, tree) ?: return null
        for (seg in dir) {
            val next = cur.findFile(seg)
            cur = when {
                next == null -> cur.createDirectory(seg) ?: return null
                next.isDirectory -> next
                else -> return null
            }
        }
        return cur
    }

    fun find(ctx: Context, tree: Uri, dir: List<String>, name: String): DocumentFile? =
        folder(ctx, tree, dir)?.findFile(name)

    fun children(ctx: Context, tree: Uri, dir: List<String>): List<FsEntry> {
        val folder = folder(ctx, tree, dir) ?: throw IOException("Mappen finnes ikke på telefonen")
        return folder.listFiles().filter { it.name != null && !isTemp(it.name!!) }.map {
            FsEntry(it.name!!, it.isDirectory, if (it.isDirectory) 0L else it.length(), it.lastModified())
        }
    }

    fun mkdir(ctx: Context, tree: Uri, dir: List<String>, name: String): Boolean {
        val folder = folder(ctx, tree, dir) ?: return false
        return folder.findFile(name) == null && folder.createDirectory(name) != null
    }

    fun rename(ctx: Context, tree: Uri, dir: List<String>, from: String, to: String): Boolean {
        val folder = folder(ctx, tree, dir) ?: return false
        if (folder.findFile(to) != null) return false
        return folder.findFile(from)?.renameTo(to) == true
    }

    fun delete(ctx: Context, tree: Uri, dir: List<String>, name: String): Boolean =
        find(ctx, tree, dir, name)?.delete() == true

    /** The document of the file [name] in [dir]; throws when it doesn't exist. */
    fun fileUri(ctx: Context, tree: Uri, dir: List<String>, name: String): Uri =
        find(ctx, tree, dir, name)?.uri ?: throw IOException("Filen finnes ikke lenger på telefonen")

    /**
     * Copies (or, with [cut], moves) the entries [names] of [fromDir] into [toDir], folders with
     * everything in them. A name taken in the target gets a free one ("a (1).txt").
     */
    fun copyMove(ctx: Context, tree: Uri, fromDir: List<String>, names: List<String>, toDir: List<String>, cut: Boolean) {
        val source = folder(ctx, tree, fromDir) ?: throw IOException("Mappen finnes ikke på telefonen")
        val target = folder(ctx, tree, toDir) ?: throw IOException("Mappen finnes ikke på telefonen")
        if (cut && fromDir == toDir) return
        for (name in names) {
            val doc = source.findFile(name) ?: throw IOException("Fant ikke $name")
            if (doc.isDirectory && (toDir.size > fromDir.size && toDir.take(fromDir.size + 1) == fromDir + name)) {
                throw IOException("Kan ikke kopiere en mappe inn i seg selv")
            }
            copyInto(ctx, doc, target)
            if (cut && !doc.delete()) throw IOException("Klarte ikke flytte $name")
        }
    }

    private fun copyInto(ctx: Context, doc: DocumentFile, target: DocumentFile) {
        val name = FsPaths.uniqueName(doc.name ?: "fil", target.listFiles().mapNotNull { it.name }.toSet())
        if (doc.isDirectory) {
            val dir = target.createDirectory(name) ?: throw IOException("Klarte ikke opprette mappen $name")
            doc.listFiles().forEach { copyInto(ctx, it, dir) }
        } else {
            val out = target.createFile(doc.type ?: FsMime.of(name), name)
                ?: throw IOException("Klarte ikke opprette $name")
            val resolver = ctx.contentResolver
            (resolver.openInputStream(doc.uri) ?: throw IOException("Klarte ikke lese ${doc.name}")).use { input ->
                (resolver.openOutputStream(out.uri, "wt") ?: throw IOException("Klarte ikke skrive $name")).use { input.copyTo(it) }
            }
        }
    }

    /** Every file and folder below [dir], with paths relative to it ("a/b.txt"). */
    fun walk(ctx: Context, tree: Uri, dir: List<String>): List<FsWalkEntry> {
        val out = mutableListOf<FsWalkEntry>()
        fun visit(folder: DocumentFile, prefix: String) {
            for (f in folder.listFiles()) {
                val name = f.name ?: continue
                if (isTemp(name)) continue
                val relative = prefix + name
                out += FsWalkEntry(relative, f.isDirectory, if (f.isDirectory) 0L else f.length(), f.uri)
                if (f.isDirectory) visit(f, "$relative/")
            }
        }
        visit(folder(ctx, tree, dir) ?: throw IOException("Mappen finnes ikke på telefonen"), "")
        return out
    }

    /** Name of the partial file a download writes before it is complete. */
    fun tempName(name: String): String = "$name$TEMP_SUFFIX"

    /** The partial file of a download of [name] into [dir], created when missing. */
    fun tempDoc(ctx: Context, tree: Uri, dir: List<String>, name: String): DocumentFile? {
        val folder = ensureDir(ctx, tree, dir) ?: return null
        return folder.findFile(tempName(name)) ?: folder.createFile("application/octet-stream", tempName(name))
    }

    fun deleteTemp(ctx: Context, tree: Uri, dir: List<String>, name: String) {
        find(ctx, tree, dir, tempName(name))?.delete()
    }

    /** Gives the finished partial file its real name, replacing an existing file when [replacing]. */
    fun renameTemp(ctx: Context, temp: DocumentFile, name: String, replacing: Boolean): Boolean {
        val existing = temp.parentFile?.findFile(name)
        if (existing != null) {
            if (!replacing || !existing.delete()) return false
        }
        return temp.renameTo(name)
    }

    private const val TEMP_SUFFIX = ".omp-part"

    private fun isTemp(name: String) = name.endsWith(TEMP_SUFFIX)

    private fun prefs(ctx: Context) = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun saveRoots(ctx: Context, roots: List<FsRoot>) {
        val arr = JSONArray()
        roots.forEach { arr.put(JSONObject().put("label", it.label).put("uri", it.uri)) }
        prefs(ctx).edit().putString(KEY_ROOTS, arr.toString()).apply()
    }
}
