/*
 * Maps a file name's extension, compared in lower case, to a MIME type, and uses the same
 * extension test to sort names into images or videos.
 */
package com.lormenia.chat.data

/** MIME por extensión. */
object FsMime {
    /**
     * The extension is the text after the last dot, e.g. "Notas.MD" gives "md" and so
     * "text/plain"; a name with no dot gives "" and falls to octet-stream.
     */
    fun of(name: String): String =
        when (name.substringAfterLast('.', "").lowercase()) {
            "txt", "log", "md" -> "text/plain"
            "json" -> "application/json"
            "pdf" -> "application/pdf"
            "zip" -> "application/zip"
            "apk" -> "application/vnd.android.package-archive"
            "png" -> "image/png"
            "jpg", "jpeg" -> "image/jpeg"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            "bmp" -> "image/bmp"
            "mp4" -> "video/mp4"
            "mkv" -> "video/x-matroska"
            "webm" -> "video/webm"
            "mp3" -> "audio/mpeg"
            "wav" -> "audio/wav"
            "m4a" -> "audio/mp4"
            "flac" -> "audio/flac"
            else -> "application/octet-stream"
        }

    fun isImage(name: String): Boolean =
        name.substringAfterLast('.', "").lowercase() in setOf("jpg", "jpeg", "png", "gif", "webp", "bmp")

    /**
     * This set also holds mov, avi and 3gp, which of() maps to octet-stream.
     */
    fun isVideo(name: String): Boolean =
        name.substringAfterLast('.', "").lowercase() in setOf("mp4", "mkv", "webm", "mov", "avi", "3gp")

}
