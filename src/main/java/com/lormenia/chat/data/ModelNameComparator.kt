package com.lormenia.chat.data

/** Navn (modellnavn, eventuelt id) innenfor samme bruksgruppe. */
internal class ModelNameComparator(private val thenBy: Comparator<ModelInfo>) : Comparator<ModelInfo> {
    /**
     * Name order applies only on a tie; a blank name sorts by its id.
     */
    override fun compare(a: ModelInfo, b: ModelInfo): Int =
        thenBy.compare(a, b).let { if (it != 0) it else compareValues(a.name.ifBlank { a.id }, b.name.ifBlank { b.id }) }
}
