/*
 * Turns a per-item span function into an index-based one for a lazy grid: the element at p2 is
 * looked up and passed to span together with the span scope.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class Items215Span(
    private val span: (LazyGridItemSpanScope, @JvmSuppressWildcards Any?) -> GridItemSpan,
    private val items: List<@JvmSuppressWildcards Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        p1: LazyGridItemSpanScope,
        p2: Int,
    ): GridItemSpan = span(
        p1,
        items[p2],
    )
}
