/*
 * Orders models by usage count, most used first.
 */
package com.lormenia.chat.ui.chstgpt

import com.lormenia.chat.data.ModelInfo

class ModelUsageComparator(private val usageCounts: Map<String, Int>) : Comparator<ModelInfo> {
    override fun compare(a: ModelInfo, b: ModelInfo): Int {
        // A model missing from usageCounts counts as 0.
        val countA = usageCounts[a.key] ?: 0
        val countB = usageCounts[b.key] ?: 0
        return when {
            // The comparison is reversed: counts 2 and 5 give 5.compareTo(2) > 0, so b sorts
            // first.
            countA != countB -> countB.compareTo(countA)
            else -> 0
        }
    }
}
