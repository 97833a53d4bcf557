package com.lormenia.chat.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class PhoneFolderChip(
    private val items: List<@JvmSuppressWildcards Any?>,
    private val phoneDir: MutableState<List<String>>,
    private val selected: MutableState<Set<String>>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Each item must be a String, used as both chip label and action argument.
        val p = items[index] as String
        // The same string is shown and acted on, so no separate label exists. The click action is
        // kept across recompositions until the directory state or the path changes.
        QuickChip(p, remember(phoneDir, p) { ClearSelectionAndSetPhoneDir(p, selected, phoneDir) })
    }
}
