/*
 * Turns byte counts, transfer rates and epoch-millisecond times into display strings, using
 * 1000-based units with one decimal digit. Speeds and dates that are zero or negative become an
 * empty string.
 */
package com.lormenia.chat.data

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Форматирование размера/скорости/даты. */
object FsFormat {
    /**
     * Each threshold is 1000 times the one below it, so 1_500_000 bytes gives "1.5 MB" and 999
     * stays "999 B".
     */
    fun size(bytes: Long): String = when {
        bytes >= 1_000_000_000_000L -> dec(bytes / 1e12) + " TB"
        bytes >= 1_000_000_000L -> dec(bytes / 1e9) + " GB"
        bytes >= 1_000_000L -> dec(bytes / 1e6) + " MB"
        bytes >= 1_000L -> dec(bytes / 1e3) + " kB"
        else -> "$bytes B"
    }

    fun speed(bytesPerSec: Long): String =
        if (bytesPerSec <= 0) "" else "${size(bytesPerSec)}/s"

    fun date(ms: Long): String =
        if (ms <= 0) "" else SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date(ms))

    /**
     * This uses the default locale, so the separator may be a comma, as in "1,5 MB".
     */
    private fun dec(v: Double) = String.format(Locale.getDefault(), "%.1f", v)

    /** Процент прогресса 0..100 (0 при total<=0). */
    fun percent(done: Long, total: Long): Int =
        if (total <= 0) 0 else ((done.coerceAtLeast(0) * 100 / total).coerceIn(0, 100)).toInt()
}
