package com.lormenia.chat.ui.components

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** How long ago [timestampMs] was: "nå"/"now", "5 min", "3 t"/"3 h", then the date. */
fun relativeTime(timestampMs: Long, lang: String, now: Long = System.currentTimeMillis()): String {
    if (timestampMs <= 0L) return ""
    val minutes = (now - timestampMs) / 60_000
    return when {
        minutes < 1 -> if (lang == "en") "now" else "nå"
        minutes < 60 -> "$minutes min"
        minutes < 24 * 60 -> "${minutes / 60} ${if (lang == "en") "h" else "t"}"
        else -> SimpleDateFormat("d. MMM", Locale.getDefault()).format(Date(timestampMs))
    }
}

/** A count in few characters: 950, "1,2k", "3,4M". */
fun shortNumber(n: Int): String = when {
    n >= 1_000_000 -> "%.1fM".format(Locale.ROOT, n / 1_000_000f).replace('.', ',')
    n >= 1_000 -> "%.1fk".format(Locale.ROOT, n / 1_000f).replace('.', ',')
    else -> n.toString()
}
