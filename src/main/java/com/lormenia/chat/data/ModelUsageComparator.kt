/*
 * Sorts models by descending usage count for their key; keys absent from counts rank as zero.
 */
package com.lormenia.chat.data

/** Mest brukte modeller først. */
internal class ModelUsageComparator(private val counts: Map<String, Int>) : Comparator<ModelInfo> {
    override fun compare(a: ModelInfo, b: ModelInfo): Int =
        compareValues(counts[b.key] ?: 0, counts[a.key] ?: 0)
}
