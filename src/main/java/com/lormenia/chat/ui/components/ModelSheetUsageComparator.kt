package com.lormenia.chat.ui.components

class ModelSheetUsageComparator(
    private val usageCounts: Map<String, Int>
) : Comparator<com.lormenia.chat.data.ModelInfo> {
    // Descending by usage count: the second item's count is compared first.
    override fun compare(first: com.lormenia.chat.data.ModelInfo, second: com.lormenia.chat.data.ModelInfo): Int {
        // usageA holds second's count. Models missing from usageCounts count as 0.
        val usageA = usageCounts[second.key] ?: 0
        val usageB = usageCounts[first.key] ?: 0
        // Equal counts compare as 0, leaving their relative order to the sort.
        return compareValues(usageA, usageB)
    }
}
