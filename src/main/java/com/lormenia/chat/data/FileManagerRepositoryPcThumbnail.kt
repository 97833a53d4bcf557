package com.lormenia.chat.data

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Миниатюра файла с ПК: скачивает до 8 МБ и декодирует с сэмплированием до sizePx.
 * Результат кэшируется по пути+размеру.
 */
internal suspend fun FileManagerRepository.pcThumbnailBlock(pcPath: String, sizePx: Int): Bitmap? = withContext(Dispatchers.IO) {
    // The pc: prefix keeps these keys apart from phone thumbnails in the shared cache.
    val key = "pc:$pcPath:$sizePx"; thumbs[key]?.let { return@withContext it }
    // Failures return null without caching, so later calls retry.
    val bytes = runCatching { downloadBytes(pcPath, 8L * 1024 * 1024) }.getOrNull() ?: return@withContext null
    val bmp = runCatching { decodeSample(bytes, sizePx) }.getOrNull() ?: return@withContext null
    thumbs.put(key, bmp)
    bmp
}
