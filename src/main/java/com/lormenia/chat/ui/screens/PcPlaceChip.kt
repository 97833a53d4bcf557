package com.lormenia.chat.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.lormenia.chat.data.FsPlace

internal class PcPlaceChip(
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
        val p = items[index] as FsPlace
        // One chip per place, labelled by the place and wired to its action. The click action is
        // kept across recompositions until the path state or the place changes.
        QuickChip(p.label, remember(pcPath, p) { ClearSelectionAndSetPath(p, selected, pcPath) })
    }
}
