/*
 * Loads a downscaled preview bitmap from either a PC path, through the repository, or a phone
 * content URI. Any exception, or a target with neither source set, yields null. The PC path is
 * checked first, so it wins when both are set.
 */
package com.lormenia.chat.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.lormenia.chat.data.FileManagerRepository

internal suspend fun loadPreviewBitmap(
    target: PreviewTarget,
    repository: FileManagerRepository,
    context: Context,
): Bitmap? = runCatching {
    when {
        target.pcPath != null -> {
            // Downloads at most 12 MiB, then passes 1400 to the repository's decodeSample.
            val bytes = repository.downloadBytes(target.pcPath, 12L * 1024 * 1024)
            repository.decodeSample(bytes, 1400)
        }
        target.phoneUri != null -> {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // This pass fills only outWidth and outHeight. The stream is opened again below
            // because this one is consumed.
            context.contentResolver.openInputStream(target.phoneUri)?.use {
                BitmapFactory.decodeStream(it, null, bounds)
            }
            // Double the sample size until the longest side fits within 2400 px.
            var sample = 1
            val largest = maxOf(bounds.outWidth, bounds.outHeight)
            // For example, at 5000 px: 5000 > 2400 gives 2, 2500 > 2400 gives 4, and 1250 stops,
            // so the sample is 4.
            while (largest / sample > 2400) sample *= 2
            val options = BitmapFactory.Options().apply { inSampleSize = sample }
            context.contentResolver.openInputStream(target.phoneUri)?.use {
                BitmapFactory.decodeStream(it, null, options)
            }
        }
        else -> null
    }
}.getOrNull()
