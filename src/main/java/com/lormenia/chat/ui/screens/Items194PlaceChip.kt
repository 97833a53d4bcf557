package com.lormenia.chat.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.lormenia.chat.data.FsPlace

internal class Items194PlaceChip(
    private val items: List<@JvmSuppressWildcards Any?>,
    private val pcPath: MutableState<String>,
    private val selected: MutableState<Set<String>>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The cast throws if the item at this index is not an FsPlace.
        val p: FsPlace =
            items[index] as com.lormenia.chat.data.FsPlace
        val label: String = p.label
        // The click action is kept across recompositions until the path state or the place changes.
        val function: Function0<Unit> =
            remember(pcPath, p) {
                ClearSelectionAndSetPath(
                    p,
                    selected,
                    pcPath,
                )
            }
        // One chip per place, labelled by the place and wired to its action.
        QuickChip(
            label,
            function,
        )
    }
}
