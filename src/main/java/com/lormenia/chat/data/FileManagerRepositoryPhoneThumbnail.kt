/*
 * Loads a bitmap thumbnail for a phone content URI on the IO dispatcher, reading and filling the
 * repository's shared thumbs cache. On API 29+ the resolver builds a thumbnail at sizePx; older
 * devices decode the whole stream at a fixed scale. Any failure returns null and caches nothing.
 */
package com.lormenia.chat.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.util.Size
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Миниатюра файла на телефоне: API29+ loadThumbnail, иначе сэмпл через content
 * resolver. Кэш по uri+размеру.
 */
internal suspend fun FileManagerRepository.phoneThumbnail(uri: Uri, sizePx: Int): Bitmap? = withContext(Dispatchers.IO) {
    // The "p:" prefix keeps these keys apart from PC thumbnail keys, which start with "pc:".
    val key = "p:$uri:$sizePx"; thumbs[key]?.let { return@withContext it }
    val bmp = runCatching {
        if (Build.VERSION.SDK_INT >= 29) ctx.contentResolver.loadThumbnail(uri, Size(sizePx, sizePx), null)
        else ctx.contentResolver.openInputStream(uri)?.use {
            // A sample size of 4 ignores sizePx, so a 4000x3000 image decodes to 1000x750.
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = 4 })
        }
    }.getOrNull() ?: return@withContext null
    thumbs.put(key, bmp)
    bmp
}
