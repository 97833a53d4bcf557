package com.lormenia.chat.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * Only a change from scrolling to not scrolling updates auto-follow. A repeated false, or a change
 * to true, leaves it untouched.
 */
internal class ScrollingAutoFollowCollector(
    private val wasScrolling: Ref.BooleanRef,
    private val listState: LazyListState,
    private val autoFollowState: MutableState<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Scroll parou: o auto-follow fica ativo somente se a lista
        // estiver no fim (canScrollForward false).
        if (wasScrolling.element &&
            !value
        ) {
            setAutoFollow(autoFollowState, !listState.canScrollForward)
        }
        // Updated on every emission so the next value is compared against this one.
        wasScrolling.element = value
    }
}
