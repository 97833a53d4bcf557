/*
 * Turns a list position into one rendered transfer row: the list is fixed at construction and
 * indexed on each call, so the row's button callbacks carry the matching transfer back to the
 * caller's handlers without the row itself knowing which item it shows.
 */
package com.lormenia.chat.ui.screens

import androidx.compose.runtime.Composable

/**
 * Item content for the transfer list: renders one [TransferRow] per item and binds each row
 * action to that item.
 */
internal class TransferItemContent(
    private val items: List<com.lormenia.chat.data.TransferItem>,
    private val strings: com.lormenia.chat.ui.Strings,
    private val onPause: (com.lormenia.chat.data.TransferItem) -> Unit,
    private val onResume: (com.lormenia.chat.data.TransferItem) -> Unit,
    private val onCancel: (com.lormenia.chat.data.TransferItem) -> Unit,
    private val onRemove: (com.lormenia.chat.data.TransferItem) -> Unit,
    private val onOverwrite: (com.lormenia.chat.data.TransferItem) -> Unit,
    private val onKeepBoth: (com.lormenia.chat.data.TransferItem) -> Unit,
    private val onSkip: (com.lormenia.chat.data.TransferItem) -> Unit,
) {
    /**
     * The operator form lets an instance be called like a function with the lazy item scope and an
     * index.
     */
    @Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        // The index must lie within the items list, or the lookup throws
        // IndexOutOfBoundsException.
        val item = items[index]
        // Each lambda captures this item, so tapping pause on row 2 calls onPause(items[2]).
        TransferRow(
            item = item,
            strings = strings,
            onPause = { onPause(item) },
            onResume = { onResume(item) },
            onCancel = { onCancel(item) },
            onRemove = { onRemove(item) },
            onOverwrite = { onOverwrite(item) },
            onKeepBoth = { onKeepBoth(item) },
            onSkip = { onSkip(item) },
        )
    }
}
